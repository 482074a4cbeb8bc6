/*
 * Parses the DER bytes of a time-stamp response through the BouncyCastle superclass and hands out
 * its token rebuilt as EzcaTimeStampToken.
 */
package com.zaldatec.etssapi;

import java.io.IOException;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * 时间戳响应（RFC 3161 TimeStampResp），即 BouncyCastle 的 TimeStampResponse，令牌为 EzcaTimeStampToken。
 */
public class EzcaTimeStampResponse extends TimeStampResponse {

    public EzcaTimeStampResponse(byte[] response) throws TSPException, IOException {
        super(response);
    }

    @Override
    public EzcaTimeStampToken getTimeStampToken() {
        TimeStampToken token = super.getTimeStampToken();
        // A response that carries no token gives null here too.
        if (token == null) {
            return null;
        }
        try {
            // The token is rebuilt from its CMS ContentInfo, a new object on each call.
            return new EzcaTimeStampToken(token.toCMSSignedData().toASN1Structure());
        } catch (TSPException | IOException e) {
            // Wrapped as unchecked because the overridden method declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
