// Stand-in for OkGo's Response: the converted body, or the message of what went wrong.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
