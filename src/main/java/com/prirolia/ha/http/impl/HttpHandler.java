/*
 * Gives handlers a template service method. It first calls initRequestHeader, then picks a do
 * method by exact, case-sensitive method name: initRequestParam runs before doGet and
 * initRequestBody before doPost. Subclasses supply the three do methods.
 */
package com.prirolia.ha.http.impl;

import com.prirolia.ha.http.core.Handler;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;

public abstract class HttpHandler implements Handler {

    public void service(Request request, Response response) {
        System.out.println(request.getMethod().toString() + " request start !");
        request.initRequestHeader();// 分解请求头
        // A method other than OPTIONS, GET or POST matches no branch, so service calls no handler
        // for it.
        if (request.getMethod().equals(Request.OPTIONS)) {
            doOption(request, response);
        } else if (request.getMethod().equals(Request.GET)) {
            // 获取请求参数
            request.initRequestParam();
            doGet(request, response);
        } else if (request.getMethod().equals(Request.POST)) {
            // 获取请求体内容
            request.initRequestBody();
            doPost(request, response);
        }
    }

    @Override
    public abstract void doGet(Request request, Response response);

    @Override
    public abstract void doPost(Request request, Response response);

    @Override
    public abstract void doOption(Request request, Response response);

}
