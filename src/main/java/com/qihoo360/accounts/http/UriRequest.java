/*
 * Describes a request by its URI and the name of its encoding.
 */
package com.qihoo360.accounts.http;

import java.net.URI;

public interface UriRequest {
    URI getUri();

    String getEncoding();
}
