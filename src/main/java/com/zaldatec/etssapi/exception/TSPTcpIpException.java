/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.zaldatec.etssapi.exception;

/**
 * 时间戳服务通信异常：参数错误、服务器不可用、通信超时或服务器返回的错误信息。
 */
public class TSPTcpIpException extends Exception {

    public TSPTcpIpException(String message) {
        super(message);
    }
}
