/*
 * Wraps an HttpExchange as a Request. The header, parameter and body fields start empty and are
 * filled only when initRequestHeader, initRequestParam and initRequestBody are called.
 * Query-string parameters and form-encoded body fields go into one params map, so when both carry
 * the same name the one parsed later wins.
 */
package com.prirolia.ha.http.impl;

import com.prirolia.ha.http.core.Request;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest implements Request {
    private HttpExchange httpExchange;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params = new HashMap<String, String>();
    private String requestBody = "";

    public HttpRequest(HttpExchange httpExchange) {
        this.httpExchange = httpExchange;
    }

    @Override
    public String getParamter(String name) {
        return params.get(name);
    }

    @Override
    public String getMethod() {
        // Trimmed and upper-cased, so "get " compares equal to "GET".
        return httpExchange.getRequestMethod().trim().toUpperCase();
    }

    @Override
    public URI getReuestURI() {
        return httpExchange.getRequestURI();
    }

    @Override
    public void initRequestHeader() {
        for (Map.Entry<String, List<String>> e : httpExchange.getRequestHeaders().entrySet()) {
            // Only the first value of a repeated header is kept, and a header with no values maps
            // to "".
            headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
    }

    @Override
    public void initRequestParam() {
        parse(getReuestURI().getRawQuery());
    }

    @Override
    public void initRequestBody() {
        try {
            InputStream in = httpExchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until read reports end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 only after the whole body is read. If an IOException interrupts
            // reading, requestBody stays "".
            requestBody = out.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String type = httpExchange.getRequestHeaders().getFirst("Content-Type");
        // The lower-cased prefix test also accepts "application/x-www-form-urlencoded;
        // charset=UTF-8". Other content types leave the body unparsed.
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(requestBody);
        }
    }

    @Override
    public String getRequestBody() {
        return requestBody;
    }

    // 解析 a=1&b=2 形式的参数，按 UTF-8 解码
    private void parse(String query) {
        if (query == null || query.equals("")) {
            return;
        }
        // Example: "a=1&b=x%20y&c" yields a→"1", b→"x y" and c→"". A + also decodes to a space,
        // and an empty pair from "&&" maps "" to "".
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                params.put(URLDecoder.decode(name, "utf-8"), URLDecoder.decode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
