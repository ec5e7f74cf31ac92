package com.qihoo360.accounts.http;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Consumes the entity of an HTTP response.
 */
public interface EntityConsumer {
    /**
     * HttpGetRequest and HttpPostRequest call this only for a 200 response.
     */
    void consume(HttpEntity entity) throws IOException;
}
