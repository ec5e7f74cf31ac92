/*
 * Adapts a ByteArrayTask to BaseHttpRequest by passing createRequest through to the task.
 */
package com.qihoo360.accounts.http;

final class ByteArrayRequestWrapper extends BaseHttpRequest {
    final ByteArrayTask owner;

    ByteArrayRequestWrapper(ByteArrayTask owner) {
        this.owner = owner;
    }

    @Override
    public final HttpRequest createRequest() {
        return owner.createRequest();
    }
}
