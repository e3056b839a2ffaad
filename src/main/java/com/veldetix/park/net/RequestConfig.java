/*
 * Mutable description of one request, filled through setters and read by the code that sends it.
 * The method string picks plain get or post or a multipart upload, and cls together with element
 * describe how the result is typed.
 */
package com.veldetix.park.net;

import java.util.HashMap;

/**
 * 一个请求的描述：请求码、地址、方式（"get"、"post"、"upload"）、返回数据的类型和参数
 */
public class RequestConfig {
    private String requestCode;
    private String webAddress;
    private String method;
    /** 返回 result 的类型，为 ArrayList 时元素类型为 element */
    private Class<?> cls;
    private Class<?> element;
    /**
     * Request parameters: name -> value.
     */
    private HashMap<String, String> data;
    /** 上传的文件：字段名 -> 文件路径 */
    private HashMap<String, String> files;

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public Class<?> getElement() {
        return element;
    }

    public void setElement(Class<?> element) {
        this.element = element;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public HashMap<String, String> getFiles() {
        return files;
    }

    public void setFiles(HashMap<String, String> files) {
        this.files = files;
    }
}
