package com.mirotra.stub;

/** The stub server's endpoints for regions and stores. */
final class StoreRoutes {

    private StoreRoutes() {
    }

    static void install(PosStubServer server) {
    }
}
