/*
 * Receives each exchange from the JDK HTTP server and finds the Handler registered in Context for
 * the exact URI path. It passes that Handler fresh request and response wrappers, then closes the
 * exchange whether or not the Handler succeeds.
 */
package com.prirolia.ha.http.httpserver;

import com.prirolia.ha.http.core.Handler;
import com.prirolia.ha.http.impl.HttpRequest;
import com.prirolia.ha.http.impl.HttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 按请求路径把请求交给对应的处理类
 */
public class MyHttpHandler implements HttpHandler {
    private static Logger logger = Logger.getLogger(MyHttpHandler.class);

    public void handle(HttpExchange httpExchange) throws IOException {
        try {
            // getPath drops the query, so /ha/x?a=1 looks up /ha/x. A trailing slash makes a
            // different key.
            Handler handler = Context.getHandler(httpExchange.getRequestURI().getPath());
            if (handler == null) {
                // A length of -1 sends the 404 status with no response body.
                httpExchange.sendResponseHeaders(404, -1);
                return;
            }
            handler.service(new HttpRequest(httpExchange), new HttpResponse(httpExchange));
        } catch (RuntimeException e) {
            // The failure is logged with the URI and rethrown; the finally block still closes the
            // exchange first.
            logger.error(httpExchange.getRequestURI() + " failed", e);
            throw e;
        } finally {
            httpExchange.close();
        }
    }
}
