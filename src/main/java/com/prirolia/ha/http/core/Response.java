package com.prirolia.ha.http.core;

public interface Response {

    /**
     * <b>public void write(String info);</b>
     * <p color=blue>向客户端写入info信息</p>
     * 
     * @param info
     */
    public void write(String info);
}
