/*
 * Stand-in for the mobile-shield SDK's safe box (the SDK is not served): a PIN-protected key store on
 * the device with its certificates, and the CA service behind it. SafeBoxWithPinImpl does the work.
 */
package com.renlelio.mshield.hsof.sdk;

import com.renlelio.mshield.hsof.entity.CCITResultVo;
import com.renlelio.mshield.hsof.entity.UserInfo;
import com.renlelio.mshield.hsof.interfaces.EncKeyInfo;

public interface SafeBoxWithPin {

    CCITResultVo HSOF_Initialize(String userId, String appId, String certId, boolean isV2);

    CCITResultVo HSOF_ApplyCert(UserInfo userInfo, String pin, String algorithm, String caFlag, int keyLen, boolean isSaveCert);

    CCITResultVo HSOF_UpdateCert(String pin, String algorithm, int keyLen, String caFlag);

    CCITResultVo HSOF_DeferCert(String pin, String caFlag, int months);

    CCITResultVo HSOF_ReissueCert(UserInfo userInfo, String pin, String algorithm, String caFlag, int keyLen, String signCertSn, String encCertSn);

    CCITResultVo HSOF_GenCSR(UserInfo userInfo, String pin, String algorithm, int keyLen);

    CCITResultVo HSOF_SaveCert(String signCert, String encCert, String pin, EncKeyInfo encKeyInfo, String symAlg, String algorithm, int certType);

    CCITResultVo HSOF_ExportUserCert(int certType);

    CCITResultVo HSOF_GetCertItemInfo();

    CCITResultVo HSOF_Signature(byte[] data, String pin, String signAlg);

    CCITResultVo HSOF_VerSignature(byte[] data, String signAlg, String signData, String cert);

    CCITResultVo HSOF_Encrypt(String symAlg, byte[] data, byte[] key);

    CCITResultVo HSOF_Decrypt(String symAlg, String encData, byte[] key);

    CCITResultVo HSOF_AsymEncrypt(byte[] data, String algorithm);

    CCITResultVo HSOF_AsymEncrypt(byte[] data, String algorithm, String cert);

    CCITResultVo HSOF_AsymDecrypt(String encData, String algorithm, String pin);

    CCITResultVo HSOF_ModifyPin(String oldPin, String newPin);

    CCITResultVo HSOF_UnLockPin();

    CCITResultVo HSOF_DeleteFile(boolean deleteAll, String appId);
}
