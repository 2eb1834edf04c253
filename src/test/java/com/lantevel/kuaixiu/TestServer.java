package com.lantevel.kuaixiu;

import stubserver.StubServer;

/** Starts the server stand-in on a free port of this machine and points the app at it. */
public final class TestServer {
    private TestServer() {
    }

    /** A fresh server with the data of stubs/data; stop it after the test. */
    public static StubServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("kuaixiu.server", server.baseUrl());
        Tasks.install();
        return server;
    }
}
