/*
 * Builds a time-stamp token from a CMS ContentInfo; the superclass parses it and throws
 * TSPException or IOException on malformed input.
 */
package com.zaldatec.etssapi;

import java.io.IOException;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * 时间戳令牌（RFC 3161 TimeStampToken），即 BouncyCastle 的 TimeStampToken。
 */
public class EzcaTimeStampToken extends TimeStampToken {

    public EzcaTimeStampToken(ContentInfo contentInfo) throws TSPException, IOException {
        super(contentInfo);
    }
}
