/*
 * Declares the request abstraction: GET, POST and OPTIONS constants compared with getMethod,
 * accessors, and init methods that HttpHandler.service calls before a handler reads parameters or
 * body.
 */
package com.prirolia.ha.http.core;

import java.net.URI;

public interface Request {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String OPTIONS = "OPTIONS";

    public String getParamter(String name);

    public String getMethod();

    public URI getReuestURI();

    public void initRequestHeader();

    public void initRequestParam();

    public void initRequestBody();

    public String getRequestBody();
}
