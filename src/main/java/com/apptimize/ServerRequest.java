package com.apptimize;

/**
 * One request of a ServerRequester: registers a ResponseHandler, which reports the answer
 * back to the requester, with the app's ResponseFactory.
 */
public class ServerRequest implements Runnable {
    final ServerRequester parent;
    private final ResponseFactory factory;

    ServerRequest(ServerRequester parent, ResponseFactory factory) {
        this.parent = parent;
        this.factory = factory;
    }

    @Override
    public void run() {
        factory.createResponse(new ResponseHandler(this));
    }
}
