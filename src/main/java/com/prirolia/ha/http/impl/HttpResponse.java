/*
 * Adapts a JDK HttpExchange to Response: write sends the whole string as a UTF-8 body with status
 * 200 and a matching content length, then closes the exchange.
 */
package com.prirolia.ha.http.impl;

import com.prirolia.ha.http.core.Response;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

public class HttpResponse implements Response {
    private HttpExchange httpExchange;

    public HttpResponse(HttpExchange httpExchange) {
        this.httpExchange = httpExchange;
    }

    @Override
    public void write(String result) {
        try {
            // The length must be the UTF-8 byte count, not the char count; for example "é" is one
            // char but two bytes.
            httpExchange.sendResponseHeaders(200, result.getBytes("utf-8").length);
            OutputStream out = httpExchange.getResponseBody();
            out.write(result.getBytes("utf-8"));
            out.flush();
            httpExchange.close();
            System.out.println("The request is successful !");
        } catch (IOException e) {
            System.out.println("The request is failed !");
            e.printStackTrace();
        }
    }
}
