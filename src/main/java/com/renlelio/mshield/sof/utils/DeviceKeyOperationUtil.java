/*
 * Runs sign-then-encrypt and decrypt-then-verify exchanges through a key device obtained from
 * DeviceFactory. encrypt and decrypt each call openContainer first. It opens the named
 * application, verifies the user PIN, opens the named container and exports a public key, leaving
 * the application and container handles in static fields for the steps that follow. encrypt
 * digests and signs the plaintext, exports a session key wrapped under
 * SessionKeyHolder.exportKeyBase64, encrypts with it, and packs four fields into a JSON string.
 * decrypt reads the matching fields from a ResponseVo, unwraps kInfo with the container key,
 * decrypts entcyInfo and verifies signInfo against a digest keyed by
 * SessionKeyHolder.signKeyBase64.
 */
package com.renlelio.mshield.sof.utils;

import android.content.Context;
import android.util.Base64;

import com.renlelio.mshield.hskf.constant.HskfConstants;
import com.renlelio.mshield.hskf.entity.SessionKeyResult;
import com.renlelio.mshield.hskf.impl.DeviceFactory;
import com.renlelio.mshield.hskf.interfaces.HSKF_AgreeKey;
import com.renlelio.mshield.hskf.interfaces.HSKF_Appliction;
import com.renlelio.mshield.hskf.interfaces.HSKF_Container;
import com.renlelio.mshield.hskf.interfaces.HSKF_Device;
import com.renlelio.mshield.hskf.interfaces.HSKF_Digest;
import com.renlelio.mshield.sof.constant.NetResultConstant;
import com.renlelio.mshield.sof.utils.network.entity.NetResultVo;
import com.renlelio.mshield.sof.utils.network.entity.ResponseVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceKeyOperationUtil {
    private static String logTag = "DeviceKeyOperationUtil";

    /**
     * Set by openContainer. decrypt uses it for private-key unwrapping, and encrypt uses it for
     * signing and session key export.
     */
    private static HSKF_Container container;
    /**
     * Replaced on every successful call: decrypt sets it from HSKF_SetSymmKey, and encrypt sets it
     * from the exported session key.
     */
    private static HSKF_AgreeKey symmKey;
    /**
     * Set by openContainer. encrypt later calls HSKF_ClearSecureState on it.
     */
    private static HSKF_Appliction application;

    /**
     * 打开设备容器
     */
    private static NetResultVo openContainer(Context context) {
        // Returns NET_OK with the Base64 public key only when every step succeeds and a cipher
        // equipment id has been saved. Any other outcome falls through to NET_PARAM_ADD_FAILURE
        // with no key.
        LogUtil.debug(logTag, "1DeviceKeyOperationUtil_openContainer_设备容器打开中...");
        NetResultVo result = new NetResultVo();
        // 获取设备
        HSKF_Device device = DeviceFactory.getDevice();
        String appName = HskfConstants.APP_NAME;
        // A null list or one without APP_NAME skips straight to the failure result.
        List<String> arrapp = device.HSKF_EnumApplication();
        LogUtil.debug(logTag, "2DeviceKeyOperationUtil_openContainer_设备应用枚举");
        if (arrapp != null) {
            if (arrapp.contains(appName)) {
                application = device.HSKF_OpenApplication(appName);
                LogUtil.debug(logTag, "3DeviceKeyOperationUtil_openContainer_设备应用打开");
                if (application != null) {
                    LogUtil.debug(logTag, "4DeviceKeyOperationUtil_openContainer_设备PIN验证");
                    // The PIN is verified on every call. Only result code 0 lets the flow
                    // continue.
                    int appResultCode = application.HSKF_VerifyPIN(HskfConstants.PIN_TYPE, HskfConstants.USER_PIN).getResultCode();
                    if (appResultCode == 0) {
                        List<String> list = application.HSKF_EnumContainer();
                        LogUtil.debug(logTag, "5DeviceKeyOperationUtil_openContainer_设备容器枚举");
                        if (list != null && list.contains(HskfConstants.CONTAINER_NAME)) {
                            container = application.HSKF_OpenContainer(HskfConstants.CONTAINER_NAME);
                            LogUtil.debug(logTag, "6DeviceKeyOperationUtil_openContainer_设备容器打开");
                            if (container != null) {
                                // 获取设备公钥
                                byte[] deviceEncPubkey = container.HSKF_ExportPublicKey(true);
                                LogUtil.error(logTag, "7DeviceKeyOperationUtil_openContainer_设备公钥获取");
                                // The id check ties opening the container to saveCipherEquipmentId
                                // having run earlier. A sentinel id fails here even when the key
                                // exported fine.
                                if (deviceEncPubkey != null && !CipherEquipmentFileUtil.getCipherEquipmentId(context).equals("fffffffff")) {
                                    LogUtil.debug(logTag, "8DeviceKeyOperationUtil_openContainer_设备容器打开成功");
                                    result.setResultCode(NetResultConstant.NET_OK.getResultCode());
                                    result.setResultDesc(NetResultConstant.NET_OK.getResultDesc());
                                    // NO_WRAP produces a single line with no line breaks, which
                                    // suits a JSON value.
                                    result.setEncpuublickey(Base64.encodeToString(deviceEncPubkey, Base64.NO_WRAP));
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 设备容器打开失败
        LogUtil.error(logTag, "9DeviceKeyOperationUtil_openContainer_2DeviceKeyOperationUtil_checkTime_设备容器打开失败");
        // On this path, static fields such as application or container may still hold handles from
        // this or an earlier call.
        result.setResultCode(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultCode());
        result.setResultDesc(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultDesc());
        return result;
    }

    /**
     * 解密
     *
     * @param context  上下文
     * @param inString 请求参数，即需要解密的密文等字符串
     * @return 解密完成的结果放在 NetResultVo 的 byteOut 中
     */
    public static NetResultVo decrypt(Context context, String inString) {
        // Any exception, for example from malformed JSON, bad Base64 or a null SessionKeyHolder
        // field, is caught and turned into NET_RESPONSE_PARAMS_ERROR. The one exception is an
        // openContainer failure, whose NET_PARAM_ADD_FAILURE result is returned unchanged.
        NetResultVo result = new NetResultVo();
        try {
            JSONObject jsonObject = new JSONObject(inString);
            ResponseVo resbean = (ResponseVo) JsonUtil.fromJson(jsonObject, ResponseVo.class);
            HSKF_Device device = DeviceFactory.getDevice();
            // Must run before the container field is read below, because it refreshes that handle.
            result = openContainer(context);
            if (!result.getResultCode().equals(NetResultConstant.NET_OK.getResultCode())) {
                return result;
            }
            // ////设备私钥解密
            LogUtil.debug(logTag, "1DeviceKeyOperationUtil_decrypt_decrypt 设备公钥加密密文：" + resbean.getkInfo());
            byte[] symm_key;
            // kInfo carries the session key wrapped for this device. Unwrapping it with the
            // container's private key yields the raw symmetric key bytes.
            symm_key = container.HSKF_DecryptBySM2SignPriKey(Base64.decode(resbean.getkInfo(), Base64.NO_WRAP));
            LogUtil.info(logTag, "2DeviceKeyOperationUtil_decrypt_decrypt 设备私钥解密");
            if (symm_key != null) {
                LogUtil.debug(logTag, "3DeviceKeyOperationUtil_decrypt_decrypt 对称密钥长度：" + symm_key.length);
                // /设置对称密钥
                symmKey = device.HSKF_SetSymmKey(symm_key, HskfConstants.SYMM_ALG_ID);
                LogUtil.info(logTag, "4DeviceKeyOperationUtil_decrypt_decrypt 获取对称操作句柄");
                if (symmKey != null) {
                    // 解密初始化
                    LogUtil.info(logTag, "5DeviceKeyOperationUtil_decrypt_decrypt 摘要初始化");
                    // Called with the same empty array and two zeros that encrypt passes to
                    // HSKF_EncryptInit. Only result code 0 continues.
                    int resultcode = symmKey.HSKF_DecryptInit(new byte[0], 0, 0).getResultCode();
                    if (resultcode == 0) {
                        byte[] temp = symmKey.HSKF_Decrypt(Base64.decode(resbean.getEntcyInfo().getBytes(), Base64.NO_WRAP));
                        LogUtil.info(logTag, "6DeviceKeyOperationUtil_decrypt_decrypt 数据对称解密");
                        if (temp != null) {
                            // The String is used only to log a length. The raw bytes in temp are
                            // what is returned in byteOut.
                            String plaintext = new String(temp);
                            LogUtil.debug(logTag, "7DeviceKeyOperationUtil_decrypt_---------> 解密出来的原文长度： " + plaintext.length());

                            // SessionKeyHolder.signKeyBase64 must be set before decrypt is called.
                            // A null value throws here and ends in the error result.
                            byte[] pubkey = Base64.decode(SessionKeyHolder.signKeyBase64.getBytes(), Base64.NO_WRAP);

                            // 摘要初始化
                            HSKF_Digest digestObject = device.HSKF_DigestInit(HskfConstants.DIGEST_ALG_ID, pubkey, "1234567812345678".getBytes());
                            // //原文进行摘要
                            LogUtil.debug(logTag, "8DeviceKeyOperationUtil_decrypt_decrypt 摘要初始化");
                            if (digestObject != null) {
                                // The digest covers the decrypted plaintext rather than the
                                // ciphertext, so the signature is checked over the original data.
                                byte[] Plaintext_digest = digestObject.HSKF_Digest(temp);
                                LogUtil.debug(logTag, "9DeviceKeyOperationUtil_decrypt_decrypt 进行原文摘要");
                                if (Plaintext_digest != null) {
                                    // //原文进行验签
                                    LogUtil.debug(logTag, "10DeviceKeyOperationUtil_decrypt_decrypt 进行原文验签");
                                    boolean flag = device.HSKF_ECCVerify(pubkey, Plaintext_digest,
                                            Base64.decode(resbean.getSignInfo().getBytes(), Base64.NO_WRAP));
                                    // A failed verification falls through to the error result, and
                                    // byteOut is left unset.
                                    if (flag) {
                                        LogUtil.debug(logTag, "11DeviceKeyOperationUtil_decrypt_---------> 解密成功结束 ");
                                        result.setResultCode(NetResultConstant.NET_OK.getResultCode());
                                        result.setResultDesc(NetResultConstant.NET_OK.getResultDesc());
                                        result.setByteOut(temp);
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.error(logTag, "12DeviceKeyOperationUtil_decrypt_decrypt 解密失败");
        // When openContainer succeeded, result still carries its encpuublickey alongside this
        // error code.
        result.setResultCode(NetResultConstant.NET_RESPONSE_PARAMS_ERROR.getResultCode());
        result.setResultDesc(NetResultConstant.NET_RESPONSE_PARAMS_ERROR.getResultDesc());
        return result;
    }

    /**
     * 加密
     *
     * @param context      上下文对象 必传
     * @param encryptBytes 加密原文 byte 必传
     * @return 返回结果在resutl中存储
     */
    public static NetResultVo encrypt(Context context, byte[] encryptBytes) {
        // Signs, then encrypts. On success stringOut holds the JSON request. Every failure after
        // openContainer returns NET_PARAM_ADD_FAILURE, the same code openContainer itself uses.
        NetResultVo result = new NetResultVo();
        try {
            // 获取设备
            HSKF_Device device = DeviceFactory.getDevice();
            result = openContainer(context);
            if (!result.getResultCode().equals(NetResultConstant.NET_OK.getResultCode())) {
                // 设备容器打开失败
                return result;
            }
            // Overwrites SessionKeyHolder.publicKeyBase64 on each call with the key just exported
            // by openContainer.
            SessionKeyHolder.publicKeyBase64 = result.getEncpuublickey();
            byte[] pubkey = Base64.decode(SessionKeyHolder.publicKeyBase64.getBytes(), Base64.NO_WRAP);
            // 摘要初始化
            HSKF_Digest digestObject = device.HSKF_DigestInit(HskfConstants.DIGEST_ALG_ID, pubkey, "1234567812345678".getBytes());
            // 原文进行摘要
            LogUtil.info(logTag, "1DeviceKeyOperationUtil_encryption_encryption 摘要初始化");
            if (digestObject != null) {
                byte[] PlaintextDigest = digestObject.HSKF_Digest(encryptBytes);
                LogUtil.info(logTag, "2DeviceKeyOperationUtil_encryption_encryption 原文进行摘要");
                if (PlaintextDigest != null) {
                    LogUtil.debug(logTag, "3DeviceKeyOperationUtil_encryption_encryption 摘要值：" + Base64.encodeToString(PlaintextDigest, Base64.NO_WRAP));
                    // //原文进行签名
                    byte[] signByte = container.HSKF_ECCSignData(PlaintextDigest);
                    LogUtil.debug(logTag, "4DeviceKeyOperationUtil_encryption_encryption 原文进行签名");
                    if (signByte != null) {
                        String sign = new String(Base64.encode(signByte, Base64.NO_WRAP));
                        // 生成并导出密文会话密钥
                        application.HSKF_ClearSecureState();
                        // SessionKeyHolder.exportKeyBase64 and userId must be set beforehand. A
                        // null exportKeyBase64 throws here and ends in the failure result.
                        byte[] expkey = Base64.decode(SessionKeyHolder.exportKeyBase64.getBytes(), Base64.NO_WRAP);
                        SessionKeyResult obj = container.HSKF_ECCExportSessionKey(HskfConstants.SYMM_ALG_ID, expkey, SessionKeyHolder.userId);
                        LogUtil.info(logTag, "5DeviceKeyOperationUtil_encryption_encryption 生成并导出密文会话密钥");
                        LogUtil.debug(logTag, "6DeviceKeyOperationUtil_encryption_encryption 会话密钥密文：" + Base64.encodeToString(obj.getCipherKey(), Base64.NO_WRAP));
                        // Only result code 0 lets the flow continue. The cipher key was already
                        // logged above regardless of this code.
                        if (obj.getResultCode() == 0) {
                            // 获取密钥成功，保存协商密钥
                            symmKey = obj.getAgreeKey();
                            // 加密初始化
                            LogUtil.info(logTag, "7DeviceKeyOperationUtil_encryption_encryption 加密初始化");
                            int resultcode = symmKey.HSKF_EncryptInit(new byte[0], 0, 0).getResultCode();
                            if (resultcode == 0) {
                                // 密钥加密
                                byte[] encrypbyte = symmKey.HSKF_Encrypt(encryptBytes);
                                LogUtil.info(logTag, "8DeviceKeyOperationUtil_encryption_encryption 进行对称加密");
                                if (encrypbyte != null) {
                                    // This cannot be the "fffffffff" sentinel here, because
                                    // openContainer already refused to succeed with it.
                                    String cipherEquipmentId = CipherEquipmentFileUtil.getCipherEquipmentId(context);
                                    String encryinfo = new String(Base64.encode(encrypbyte, Base64.NO_WRAP));
                                    String kInfo = new String(Base64.encode(obj.getCipherKey(), Base64.NO_WRAP));
                                    // 构建设置加解密对象
                                    Map<String, Object> requestMap = new HashMap<String, Object>();
                                    requestMap.put("cipherEquipmentId", cipherEquipmentId);
                                    requestMap.put("entcyInfo", encryinfo);
                                    requestMap.put("kInfo", kInfo);
                                    requestMap.put("signInfo", sign);
                                    // Each binary value is a single-line NO_WRAP Base64 string, so
                                    // the JSON holds only plain strings.
                                    String requestString = JsonUtil.toJson(requestMap).toString();
                                    LogUtil.debug(logTag, "9DeviceKeyOperationUtil_encryption_encryption 加密成功");
                                    LogUtil.info(logTag, "10DeviceKeyOperationUtil_encryption_encryption 加密结果：" + requestString);
                                    result.setResultCode(NetResultConstant.NET_OK.getResultCode());
                                    result.setResultDesc(NetResultConstant.NET_OK.getResultDesc());
                                    // result also still holds encpuublickey from openContainer.
                                    result.setStringOut(requestString);
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.error(logTag, "11DeviceKeyOperationUtil_encryption_encryption 加密失败");
        // Callers cannot tell a signing or encryption failure from a container failure by result
        // code alone.
        result.setResultCode(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultCode());
        result.setResultDesc(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultDesc());
        return result;
    }

}
