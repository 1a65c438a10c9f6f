package com.rentetor.sdk.bean;

/**
 * A server's answer: result 0 is success, any other value comes with a message.
 */
public class PayModel {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayModel{result=" + result + ", message=" + message + "}";
    }
}
