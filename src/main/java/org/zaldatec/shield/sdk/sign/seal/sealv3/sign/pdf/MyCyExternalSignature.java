/*
 * An iText ExternalSignature that names its algorithms at construction and hands the bytes to be
 * signed to the SafeBoxSingleton tied to the given context.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import android.content.Context;
import android.text.TextUtils;

import com.renlelio.mshield.hsof.entity.CCITResultVo;
import com.zaldatec.etssapi.SysObjectIdentifiers;
import com.itextpdf.text.pdf.security.ExternalSignature;

import java.security.GeneralSecurityException;

import org.zaldatec.shield.sdk.SafeBoxSingleton;
import org.zaldatec.shield.sdk.sign.common.util.Util;

public class MyCyExternalSignature implements ExternalSignature {

    private String hashAlgorithm;
    private String encryptionAlgorithm;
    private Context context;

    public MyCyExternalSignature(String encryptionName,Context context) {
        this.context = context;
        // "RSA" selects the RSA identifier and SHA-256 when SafeBoxSingleton.signAlg is non-empty,
        // else SHA-1. Any other name, including null, selects SM3 with SM2. Each value is the
        // first entry of its SysObjectIdentifiers array.
        if ("RSA".equals(encryptionName)) {
            this.encryptionAlgorithm = SysObjectIdentifiers.RSA[0];
            if (!TextUtils.isEmpty(SafeBoxSingleton.signAlg)) {
                this.hashAlgorithm = SysObjectIdentifiers.SHA256[0];
            } else {
                this.hashAlgorithm = SysObjectIdentifiers.SHA1[0];
            }
        } else {
            this.hashAlgorithm = SysObjectIdentifiers.SM3[0];
            this.encryptionAlgorithm = SysObjectIdentifiers.SM2[0];
        }
    }

    @Override
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    @Override
    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    @Override
    public byte[] sign(byte[] bytes) throws GeneralSecurityException {
        // Both the PIN and the signing go through the SafeBoxSingleton of this context. A nonzero
        // result code, e.g. a wrong PIN, throws with the safe box's message. Otherwise outData is
        // Base64-decoded into the raw signature.
        String userPin = SafeBoxSingleton.getInstance(context).getCerPin();
        CCITResultVo resultVo = SafeBoxSingleton.getInstance(context).sign(userPin, bytes);
        if (resultVo.getResultCode() != 0) {
            throw new GeneralSecurityException(resultVo.getResultCode() + " " + resultVo.getResultMsg());
        }
        return Util.base64decode(resultVo.getOutData());
    }
}
