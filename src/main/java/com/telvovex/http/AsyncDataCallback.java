package com.telvovex.http;

public interface AsyncDataCallback {
    /**
     * 请求成功返回的data
     *
     * @param data 返回的数据
     */
    public void execute(Object data);

    /**
     * 请求失败
     *
     * @param error 错误描述
     */
    public void error(String error);
}
