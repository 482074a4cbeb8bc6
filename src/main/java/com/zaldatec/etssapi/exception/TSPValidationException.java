/*
 * Checked exception with a result code fixed at construction and read through getCode.
 */
package com.zaldatec.etssapi.exception;

/**
 * 时间戳验证不通过；code 为服务器返回的验证结果码（本地验证时为 -1）。
 */
public class TSPValidationException extends Exception {
    private final int code;

    public TSPValidationException(String message) {
        // The one-argument form fills the code with -1.
        this(message, -1);
    }

    public TSPValidationException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
