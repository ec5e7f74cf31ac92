package net.renrira.secmail.api;

/**
 * Receives the reply of a security API request on the main thread: the parsed
 * api.model.ApiResponse, or null when the server could not be reached or its reply not read.
 */
public interface ResultCallback {
    void onResult(Object result);
}
