package com.mirotra.stub;

/** The stub server's endpoints for accounts, confirmation requests and their codes, tokens, passwords, legal texts. */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void install(PosStubServer server) {
    }
}
