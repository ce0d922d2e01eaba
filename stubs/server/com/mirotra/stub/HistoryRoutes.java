package com.mirotra.stub;

/** The stub server's endpoints for past orders, reviews, ratings, repeat, delivery tracking, item images. */
final class HistoryRoutes {

    private HistoryRoutes() {
    }

    static void install(PosStubServer server) {
    }
}
