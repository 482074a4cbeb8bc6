/*
 * Turns certificates given in several forms into Bouncy Castle Certificate structures or JCA
 * X509Certificate objects, extracts their public keys and verifies signatures with them.
 * createCertificate is the common entry: it accepts a Certificate, an InputStream, DER or PEM
 * bytes, or a PEM or Base64 string. The other methods call it first, so any of these forms works
 * wherever an Object cert is taken. verifySign checks the key algorithm and hands off either to
 * the RSA path, which rebuilds a JCA RSA key and checks SHA256withRSA through CryptoUtil, or to
 * the SM2 path, which takes the x and y coordinates from the key bits. Methods hold no state, and
 * failures mostly print a stack trace and yield null or false.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import com.zaldatec.sm2.SM2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemReader;

/** 
 * @Description: 公共证书工具类
 *
 */
public class CertUtil {
	public CertUtil() {
	}

	/**
	 * Decodes the Base64 text into DER bytes before parsing; PEM headers are not stripped here.
	 */
	public static X509Certificate getX509CertByCertB64(String certb64) throws CertificateException, IOException {
		byte[] certBytes = Base64.decode(certb64);
		return getX509CertByCertBytes(certBytes);
	}

	public static X509Certificate getX509CertByCertBytes(byte[] certBytes)
			throws CertificateException, IOException {
		// X509CertificateHolder parses the DER bytes, and its ASN.1 structure is wrapped as a
		// Bouncy Castle X509CertificateObject without going through a CertificateFactory.
		X509CertificateHolder certificateHolder = new X509CertificateHolder(
				certBytes);
		X509Certificate x509Certificate = new X509CertificateObject(
				certificateHolder.toASN1Structure());
		return x509Certificate;
	}

	/** 
	 * @description : 获取X509Certificate
	 * @param obj
	 * @return
	 * @throws CertificateException 
	 * @throws IOException
	 */
	public static X509Certificate getX509CertByObjcet(Object obj) throws CertificateException, IOException {
		// Normalizes obj first, then re-encodes it to DER so the JCA X.509 CertificateFactory
		// builds the returned certificate.
		Certificate certificate = createCertificate(obj);

		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		X509Certificate x509Certificate = (X509Certificate) factory
				.generateCertificate(new ByteArrayInputStream(certificate
						.getEncoded()));
		return x509Certificate;
	}

	/**
	 * Dispatches on the runtime type. Null and Certificate are returned as given, a stream is read
	 * fully into bytes and fed back in, and bytes or strings are decoded before
	 * Certificate.getInstance parses the DER.
	 */
	public static Certificate createCertificate(Object obj) {
		if (obj == null || obj instanceof Certificate) {
			return (Certificate) obj;
		} else if (obj instanceof InputStream) {
			InputStream input = (InputStream) obj;
			// Starting buffer size; it doubles each time a read fills it to the end.
			byte certBytes[] = new byte[2048];
			int length = 0;
			try {
				length = input.read(certBytes, 0, certBytes.length);
				// The loop continues only while the buffer is exactly full. For a 3000-byte stream
				// read in whole chunks, the first read gives 2048 and the buffer grows to 4096.
				// The next read adds 952, and since 3000 is below 4096 the loop ends.
				while (length == certBytes.length) {
					int newlen = (length << 1);
					// 扩容时保留已读取的数据
					byte[] grown = new byte[newlen];
					System.arraycopy(certBytes, 0, grown, 0, length);
					certBytes = grown;
					// Reads into the new upper half. A return of -1 or 0 leaves length unchanged,
					// which is below the new size and ends the loop.
					int read = input.read(certBytes, length, newlen - length);
					if (read > 0) {
						length += read;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty stream, or an exception before anything was read, gives null.
			if (length <= 0) {
				return null;
			}
			// Trims to the bytes actually read, so the parser sees no trailing zeros from the
			// buffer.
			byte certBytes1[] = new byte[length];
			System.arraycopy(certBytes, 0, certBytes1, 0, length);

			return createCertificate(certBytes1);
		} else {
			if (obj instanceof byte[]) {
				// 兼容二进制PEM / DER
				byte[] bytes = (byte[]) obj;
				// A leading '-' marks a PEM header and 'M' is the usual first Base64 character of
				// a DER certificate, so such bytes are handled as text. Anything else, such as DER
				// starting with 0x30, goes straight to Certificate.getInstance.
				if (bytes[0] == '-' || bytes[0] == 'M') { // 说明为PEM或Base64文本形式
					obj = new String(bytes);
				}
			}
			if (obj instanceof String) {
				String str = (String) obj;
				// Text starting with '-' is read as PEM and only its decoded body is kept; any
				// other text is treated as bare Base64.
				if (str.charAt(0) == '-') {
					PemReader reader = new PemReader(new StringReader(str));
					try {
						obj = reader.readPemObject().getContent();
					} catch (IOException e) {
						return null;
					}
				} else {
					obj = Base64.decode(str);
				}
			}
			return Certificate.getInstance(obj);
		}
	}

	/** 
	 * @description : 是否为RSA证书
	 * @param cert
	 * @return
	 */
	public static boolean isRsaCertificate(Object cert) {
		// Compares the key algorithm in SubjectPublicKeyInfo, not the certificate's signature
		// algorithm, with rsaEncryption.
		return createCertificate(cert).getTBSCertificate()
				.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm()
				.equals(PKCSObjectIdentifiers.rsaEncryption);
	}

	/** 
	 * @description : RSA验证签名
	 * @param cert
	 * @param plain
	 * @param sign
	 * @return
	 */
	public static boolean verifyRsaSign(Object cert, byte[] plain,
			byte[] sign) {
		// Returns false when the input yields no certificate.
		Certificate cer = createCertificate(cert);
		if (cer == null) {
			return false;
		}
		PublicKey publicKey = getPublicKey(cer);


		try {
			// The data is verified with SHA256withRSA, the algorithm the safe box signs with
			// (SafeBoxSingleton.signAlg), whatever digest the issuer used to sign the certificate.
			// publicKey is null for non-RSA certificates.
			return CryptoUtil.dataVerifySoftRSA("SHA256withRSA", plain, sign, publicKey);
		} catch (Exception e) {
			// Any exception during verification reports false, the same as a signature that does
			// not match.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @description : 获取公钥
	 *
	 * @param x509Certificate
	 * @return
	 */
	public static PublicKey getPublicKey(X509Certificate x509Certificate) {

		if (x509Certificate == null) {
			return null;
		}
		Certificate cer;
		try {
			// Round-trips through DER so both certificate types share one key extraction path. The
			// encoding starts with 0x30, so createCertificate parses it directly as DER.
			cer = createCertificate(x509Certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return getPublicKey(cer);
	}

	/** 
	 * @description : 获取公钥
	 * @param cert
	 * @return
	 */
	public static PublicKey getPublicKey(Certificate cert) {
		if (cert == null) {
			return null;
		}
		// Only RSA keys are converted; for any other key algorithm the caller gets null.
		if (isRsaCertificate(cert)) {
			return getRsaPublicKey(cert);
		}
		// 暂不考虑其他非Rsa证书
		return null;
	}

	private static PublicKey getRsaPublicKey(Certificate cert) {
		try {
			// The BIT STRING content is itself a DER SEQUENCE of modulus and public exponent,
			// which is turned into an RSAPublicKeySpec for the JCA RSA KeyFactory. Any parse or
			// key error returns null without printing.
			byte[] publicKeyRaw = cert.getSubjectPublicKeyInfo()
					.getPublicKeyData().getBytes();
			ASN1InputStream input = new ASN1InputStream(publicKeyRaw);
			RSAPublicKey publicKey = RSAPublicKey.getInstance((ASN1Sequence) input
					.readObject());
			BigInteger modulus = publicKey.getModulus();
			BigInteger exponent = publicKey.getPublicExponent();
			RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey pkey = factory.generatePublic(spec);
			return pkey;
		} catch (Exception e) {
			return null;
		}
	}

	/** 
	 * @description : 验证签名(自动判断RSA/SM2)
	 *
	 * @param cert
	 * @param plain
	 * @param sign
	 * @return
	 */
	public static boolean verifySign(Object cert, byte[] plain, byte[] sign) {
		Certificate cer = createCertificate(cert);
		if (cer == null) {
			return false;
		}
		// Every key type other than rsaEncryption takes the SM2 path, which returns false when the
		// key bytes are not in one of its accepted layouts.
		if (isRsaCertificate(cer)) { // 当rsa证书，则按RSA验签
			return verifyRsaSign(cer, plain, sign);
		} else { // 当不是RSA证书，则按SM2验签
			return verifySm2Sign(cer, plain, sign);
		}
	}

	/** 
	 * @description : SM2验证签名
	 * @param cert
	 * @param plain
	 * @param sign
	 * @return
	 */
	public static boolean verifySm2Sign(Object cert, byte[] plain, byte[] sign) {

		byte[] x = new byte[32], y = new byte[32];
		Certificate cer = createCertificate(cert);
		if (cer == null) {
			return false;
		}
		byte[] subjectPublicKey = cer.getSubjectPublicKeyInfo()
				.getPublicKeyData().getBytes();

		// Uncompressed point: 0x04, then 32 bytes of x, then 32 bytes of y.
		if (subjectPublicKey.length == 65 && subjectPublicKey[0] == 0x04) {
			System.arraycopy(subjectPublicKey, 1, x, 0, 32);
			System.arraycopy(subjectPublicKey, 33, y, 0, 32);
		} else if ((subjectPublicKey.length == 66 || subjectPublicKey.length == 67)
				&& subjectPublicKey[0] == 0x04) {
			// For 66 or 67 bytes, a zero byte may pad either coordinate. With 67 bytes laid out as
			// 04 00 x 00 y, pos becomes 2, x is taken from offset 2, byte 34 is zero, and y comes
			// from offset 35.
			int pos = 1;
			if (subjectPublicKey[1] == 0) {
				pos = 2;
			}
			System.arraycopy(subjectPublicKey, pos, x, 0, 32);
			if (subjectPublicKey[(pos + 32)] == 0) {
				System.arraycopy(subjectPublicKey, pos + 33, y, 0, 32);
			} else {
				System.arraycopy(subjectPublicKey, pos + 32, y, 0, 32);
			}
		} else {
			// Any other length or first byte rejects the key.
			return false;
		}

		ECPoint publicKey;
		try {
			// The coordinates go to SM2 as hex strings; an exception from point building or
			// verification gives false.
			publicKey = SM2.generationECPointPublickey(
					Hex.toHexString(x), Hex.toHexString(y));
			return CryptoUtil.dataVerifySoftSM2(publicKey, plain, sign);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 
	 * @description : SM2 证书生成公钥
	 * @param cert
	 * @return
	 * @throws TSPValidationException
	 */
	public static ECPoint generationECPointCert(byte[] cert)
			throws TSPValidationException {
		try {
			ECPoint publicKey;
			byte[] x = new byte[32], y = new byte[32];
			// Takes the last 64 bytes of the input as x then y. The 64-byte output of
			// CSPKUtil.getCSPK(byte[]) gives pos 0, and a 65-byte key with a leading 0x04 gives
			// pos 1.
			int pos = cert.length - 64;

			System.arraycopy(cert, pos, x, 0, 32);
			System.arraycopy(cert, pos + 32, y, 0, 32);

			publicKey = SM2.generationECPointPublickey(
					Hex.toHexString(x), Hex.toHexString(y));
			return publicKey;
		} catch (Exception e) {
			// Any failure, including input shorter than 64 bytes, is reported as a
			// TSPValidationException with its own message.
			throw new TSPValidationException("取证书公钥出错");
		}
	}

	public static void main(String[] args) throws Exception {
		
		// Sample run that verifies an embedded Base64 certificate against a Base64 signature over
		// the text "111111" and prints the result.
		String cert1 = "MIIESjCCA+6gAwIBAgIQU00s0cDXypBsDxJhuvRLIDAMBggqgRzPVQGDdQUAMHgxCzAJBgNVBAYTAkNOMRIwEAYDVQQIDAlDaG9uZ3FpbmcxOjA4BgNVBAoMMUVhc3QtWmhvbmd4dW4gQ2VydGlmaWNhdGUgQXV0aG9yaXR5IENlbnRlciBDTy5MVEQxGTAXBgNVBAMMEEVhc3QtWmhvbmd4dW4gQ0EwHhcNMTcwNDExMDc1OTM1WhcNMTgwNDEwMTYwMDAwWjCBtTELMAkGA1UEBhMCQ04xGDAWBgkqhkiG9w0BCQEWCWVAbWFpbC5xcTEMMAoGA1UEBRMDZGFkMQ8wDQYDVQQIDAbph43luoYxDzANBgNVBAcMBumHjeW6hjEVMBMGA1UECgwM5Lic5pa55Lit6K6vMQ8wDQYDVQQLDAbph43luoYxNDAyBgNVBAMMK+S4nOaWueS4reiur0BUZXN0MjAxNzA0MTExNTExQDBhMTIzNDU2Nzg5QDEwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATEfCrCDXK0Rdd8ELEGOh+/jJzRpzyeRa3nDxPcyMRSYpVWPjBuCCvI4MSZdAEzHXJIUyGoPcRq9YWnzcvOg5TFo4ICGDCCAhQwCQYDVR0TBAIwADBiBggrBgEFBQcBAQRWMFQwKwYIKwYBBQUHMAKGH2h0dHA6Ly93d3cuZXpjYS5vcmcvY2Fpc3N1ZS5odG0wJQYIKwYBBQUHMAGGGWh0dHA6Ly93d3cuZXpjYS5vcmc6MjA0NDMwCwYDVR0PBAQDAgbAMB0GA1UdDgQWBBQSCRAziCDxdBo7kGrocWxm5phVaTARBggqgRzQFAQBBQQFEwNkc2EwGAYIKoEc0BQEAQQEDBMKYTEyMzQ1Njc4OTAQBggqgRzQFAQBAwQEEwJmYTAfBgNVHSMEGDAWgBQpnkt3H7hhqjQT1Ke5tCHR6e9l8zAvBgYqVhUBAQEEJRMjMTExNjEwMDA0MjYwNT00ZTU0NDI2ZDRkNDQ0ZDdhNTk2YT0wgeUGA1UdHwSB3TCB2jA1oDOgMaQvMC0xCzAJBgNVBAYTAkNOMQ8wDQYDVQQLEwZFeHRDUkwxDTALBgNVBAMTBGNybDEwKqAooCaGJGh0dHA6Ly93d3cuZXpjYS5vcmcvc20yL2NybC9jcmwxLmNybDB1oHOgcYZvbGRhcDovL2xkYXAuZXpjYS5vcmc6Mzg5L0NOPWNybDEsT1U9RXh0Q1JMLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MAwGCCqBHM9VAYN1BQADSAAwRQIgHb90s1l9bz19B53oAxsJsNtmfmQltjo8EpQCFxcqXyMCIQDwii1LQMyJM58hxp5XhlXVu7sS5qsE2QEnvgkGqFjuKw==";
		byte[] sign1 = "MEUCICvz9wIt02lcxw+absLeoO2A4hx/CGSia0DFG7RfmSgdAiEAz2FGSSUxDLqaoeeidBubGIX/265/ufkBgEhaKLhw2fE=".getBytes();
		String plain1 = "111111";

        // The signature text is decoded with Android's Base64 using NO_WRAP, while the certificate
        // string is decoded inside createCertificate.
        boolean verifySign3 = verifySign(cert1,plain1.getBytes(),android.util.Base64.decode(sign1,android.util.Base64.NO_WRAP));
        System.out.println("----验证签名2-->> "+verifySign3);
	}
}
