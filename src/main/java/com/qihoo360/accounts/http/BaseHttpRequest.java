/*
 * Runs the request a subclass builds and returns the body bytes that EntityReader stores into
 * responseBytes.
 */
package com.qihoo360.accounts.http;

public abstract class BaseHttpRequest {
    private HttpRequest request;
    byte[] responseBytes = null;

    public abstract HttpRequest createRequest();

    public final byte[] execute() throws RequestException {
        request = createRequest();
        request.setConsumer(new EntityReader(this));
        request.execute();
        return responseBytes;
    }

}
