/*
 * Declares the handler contract: an entry point, service, plus doGet, doPost and doOption, each
 * taking a Request and a Response.
 */
package com.prirolia.ha.http.core;

public interface Handler {
    /**
     * <b>public void service();</b>
     * <p color=blue>处理http请求</p>
     */
    public void service(Request request, Response response);

    public void doGet(Request request, Response response);

    public void doPost(Request request, Response response);

    public void doOption(Request request, Response response);
}
