/*
 * Describes a request by its URI, encoding name and parameter list.
 */
package com.qihoo360.accounts.http;

import java.net.URI;
import java.util.List;

public interface ParamsUriRequest {

    URI getUri();

    String getEncoding();

    List getParams();
}
