/*
 * Reads a DER-encoded X.509 certificate with Bouncy Castle's ASN.1 parser and pulls data out of it
 * in three forms. The byte-array getCSPK returns the raw 64-byte public key point. The stream
 * getCSPK and getCSPK2 build text summaries of serial number, subject, issuer, validity dates and
 * signature algorithm: one as backtick-separated fields, the other as labelled lines for display.
 * Each method parses the certificate on its own, so the only shared state is the provider
 * registered at class load. Errors are printed and turned into null or a partial string.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Security;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CSPKUtil {
	static{
		// Runs once when the class is first loaded and adds Bouncy Castle to the JCA provider list
		// for the process.
		Security.addProvider(new BouncyCastleProvider());
	}
	
    /**
     * Returns the public key as 64 bytes, with x in the first 32 and y in the last 32, or null if
     * parsing or copying fails. A 65-byte uncompressed key is encoded as 03 42 00 04 followed by
     * the coordinates, so x starts at offset 4. Other layouts make the copy read other bytes, or
     * throw into the catch and return null.
     */
    public static byte[]    getCSPK(byte[] cert){
    	ByteArrayInputStream    bIn = new ByteArrayInputStream(cert);
    	try {
			ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(bIn).readObject();
			X509CertificateStructure x509CertificateStructure = new X509CertificateStructure(seq);
			
			ASN1Integer asn1Integer = x509CertificateStructure.getSerialNumber();
			// ASN1Integer.toString gives the decimal value, which is parsed back and printed in
			// hex; for example, serial 255 becomes "ff".
			BigInteger bi = new BigInteger(asn1Integer.toString());
			String serialNumber = bi.toString(16); 		//序列号值
			X500Name subjectName = x509CertificateStructure.getSubject(); 		//使用者
			X500Name issuerName = x509CertificateStructure.getIssuer(); 	//颁发者
			Time startTime = x509CertificateStructure.getStartDate(); 		//颁发日期
			Time endTime = x509CertificateStructure.getEndDate(); 		//有效期到
			x509CertificateStructure.getSignature();
			ASN1ObjectIdentifier signatureAlgorithm = x509CertificateStructure.getSignatureAlgorithm().getAlgorithm();
			byte[] subjectPublicKey = x509CertificateStructure.getSubjectPublicKeyInfo().getPublicKeyData().getEncoded();
			//跳过BIT STRING的头部和公钥首字节的0x04标示
			byte[] cspk = new byte[64];
			System.arraycopy(subjectPublicKey, 4, cspk, 0, 64);
			return cspk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
	
	/**
	 * Appends the hex serial, subject, issuer, validity range and algorithm name, each followed by
	 * a backtick, so the result ends with a backtick. Dates go through
	 * PublicUtility.getFormatDate. The finally block returns the buffer in every case, so after an
	 * exception the caller gets only the fields appended before it, possibly an empty string.
	 */
	public static String    getCSPK(InputStream is){
		StringBuffer sb=new StringBuffer();
		try {
			ASN1Sequence seq =  (ASN1Sequence)new ASN1InputStream(is).readObject();
			X509CertificateStructure x509CertificateStructure=new X509CertificateStructure(seq);
			
			ASN1Integer asn1Integer = x509CertificateStructure.getSerialNumber();
			BigInteger bi = new BigInteger(asn1Integer.toString());
			String serialNumber = bi.toString(16); 		//序列号值
			sb.append(serialNumber);
			sb.append("`");
			X500Name subjectName = x509CertificateStructure.getSubject(); 		//使用者
			sb.append(subjectName.toString());
			sb.append("`");
			X500Name issuerName = x509CertificateStructure.getIssuer(); 	//颁发者
			sb.append(issuerName.toString());
			sb.append("`");
			Time startTime = x509CertificateStructure.getStartDate(); 		//颁发日期
			Time endTime = x509CertificateStructure.getEndDate(); 		//有效期到
			sb.append(PublicUtility.getFormatDate(startTime.getDate()));
			sb.append("  至  ");
			sb.append(PublicUtility.getFormatDate(endTime.getDate()));
			sb.append("`");
			ASN1ObjectIdentifier signatureAlgorithm = x509CertificateStructure.getSignatureAlgorithm().getAlgorithm();
			// Only two signature algorithm OIDs are named: the first maps to "RSA", the second to
			// "SM2", and any other gives the unsupported-algorithm text.
			sb.append("1.2.840.113549.1.1.5".equals(signatureAlgorithm.toString())?"RSA":
				"1.2.156.10197.1.501".equals(signatureAlgorithm.toString())?"SM2":"不支持的签名算法");
			sb.append("`");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return sb.toString();
		}
	}
	
	/**
	 * Gives the same fields as getCSPK(InputStream), but as labelled entries separated by blank
	 * lines, with " 到 " between the dates. Like that method, it returns whatever was built if
	 * parsing stops partway.
	 */
	public static String    getCSPK2(InputStream is){
		StringBuffer sb=new StringBuffer();
		try {
			ASN1Sequence seq =  (ASN1Sequence)new ASN1InputStream(is).readObject();
			X509CertificateStructure x509CertificateStructure=new X509CertificateStructure(seq);
			
			ASN1Integer asn1Integer = x509CertificateStructure.getSerialNumber();
			BigInteger bi = new BigInteger(asn1Integer.toString());
			String serialNumber = bi.toString(16); 		//序列号值
			sb.append("序列号 : ");
			sb.append(serialNumber);
			sb.append("\n\n");
			X500Name subjectName = x509CertificateStructure.getSubject(); 		//使用者
			sb.append("使用者 : ");
			sb.append(subjectName.toString());
			sb.append("\n\n");
			X500Name issuerName = x509CertificateStructure.getIssuer(); 	//颁发者
			sb.append("颁发者 : ");
			sb.append(issuerName.toString());
			sb.append("\n\n");
			Time startTime = x509CertificateStructure.getStartDate(); 		//颁发日期
			Time endTime = x509CertificateStructure.getEndDate(); 		//有效期到
			sb.append("证书有效期 : ");
			sb.append(PublicUtility.getFormatDate(startTime.getDate()));
			sb.append("  到  ");
			sb.append(PublicUtility.getFormatDate(endTime.getDate()));
			sb.append("\n\n");
			ASN1ObjectIdentifier signatureAlgorithm = x509CertificateStructure.getSignatureAlgorithm().getAlgorithm();
			sb.append("签名算法 : ");
			sb.append("1.2.840.113549.1.1.5".equals(signatureAlgorithm.toString())?"RSA":
				"1.2.156.10197.1.501".equals(signatureAlgorithm.toString())?"SM2":"不支持的签名算法");
			sb.append("\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return sb.toString();
		}
	}
	
	public static void main(String[] args)throws Exception {
	}
}
