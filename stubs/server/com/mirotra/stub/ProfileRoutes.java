package com.mirotra.stub;

/** The stub server's endpoints for profiles, contacts, points, card status and card bindings. */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void install(PosStubServer server) {
    }
}
