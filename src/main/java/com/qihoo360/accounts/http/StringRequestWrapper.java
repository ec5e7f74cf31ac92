/*
 * Adapts a StringTask to StringHttpRequest by passing createRequest through to the task.
 */
package com.qihoo360.accounts.http;

final class StringRequestWrapper extends StringHttpRequest {
    final StringTask owner;

    StringRequestWrapper(StringTask owner) {
        this.owner = owner;
    }

    @Override
    public final HttpRequest createRequest() {
        return owner.createRequest();
    }
}
