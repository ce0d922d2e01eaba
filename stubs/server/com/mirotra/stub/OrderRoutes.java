package com.mirotra.stub;

/** The stub server's endpoints for the current order, menu, delivery zones and times, payment instruments, placing. */
final class OrderRoutes {

    private OrderRoutes() {
    }

    static void install(PosStubServer server) {
    }
}
