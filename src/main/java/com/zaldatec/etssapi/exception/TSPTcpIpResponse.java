/*
 * Holds either a parsed response or an error text, chosen by the constructor used; isErrorResponse
 * only checks that the response is null.
 */
package com.zaldatec.etssapi.exception;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.tsp.TimeStampResp;

/**
 * 时间戳服务器的应答：时间戳响应，或服务器返回的错误信息（UTF-8 文本）。
 */
public class TSPTcpIpResponse {
    private TimeStampResp timeStampResp;
    private String errorMsg;

    public TSPTcpIpResponse(TimeStampResp timeStampResp) {
        this.timeStampResp = timeStampResp;
    }

    public TSPTcpIpResponse(byte[] error) {
        // A null array throws here; other bytes are decoded as UTF-8.
        this.errorMsg = new String(error, StandardCharsets.UTF_8);
    }

    public boolean isErrorResponse() {
        // True for the byte-array constructor, and also when a null response was passed.
        return timeStampResp == null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public TimeStampResp getTimeStampResp() {
        return timeStampResp;
    }
}
