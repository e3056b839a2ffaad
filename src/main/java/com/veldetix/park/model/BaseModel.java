/*
 * Generic reply wrapper whose result type T is chosen by the caller; only the error message and
 * the request code can be set after the reply is built.
 */
package com.veldetix.park.model;

/**
 * 服务器返回的统一结构：success 为 "true" 表示成功，error_msg 为错误信息，result 为数据。
 * request_code 由客户端填入，用来区分是哪个请求的返回。
 */
public class BaseModel<T> {
    /**
     * Kept as text, so callers compare it with "true" rather than read a boolean.
     */
    private String success;
    private String error_msg;
    private String request_code;
    private T result;

    public String getSuccess() {
        return success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getRequest_code() {
        return request_code;
    }

    public void setRequest_code(String request_code) {
        this.request_code = request_code;
    }

    public T getResult() {
        return result;
    }
}
