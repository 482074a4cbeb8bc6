/*
 * Wraps one SafeBoxWithPin SDK object in a process-wide singleton. It covers certificate setup,
 * signing, encryption, PIN changes and file deletion. getInstance is the only place that object is
 * assigned, so it must run with a Context before any other method is used. Every operation waits
 * up to lockTime milliseconds for one shared lock and then makes a single SDK call. The resulting
 * CCITResultVo goes to a ResultCallBack or is returned, and any exception the SDK throws becomes a
 * failure result. The certificate methods from init through saveCert each start a new thread; all
 * the others run on the caller's thread.
 */
package org.zaldatec.shield.sdk;

import android.content.Context;

import com.renlelio.mshield.hsof.entity.CCITResultVo;
import com.renlelio.mshield.hsof.entity.UserInfo;
import com.renlelio.mshield.hsof.interfaces.EncKeyInfo;
import com.renlelio.mshield.hsof.interfaces.ResultCallBack;
import com.renlelio.mshield.hsof.sdk.SafeBoxWithPin;
import com.renlelio.mshield.hsof.sdk.impl.SafeBoxWithPinImpl;
import com.renlelio.mshield.sof.constant.ResultCodeConstant;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SafeBoxSingleton {

    /**
     * application ID
     */
    private static final String appId = "YOUR_APP_ID";

    /**
     * key alg
     */
    private static final String algorithm = "RSA";

    /**
     * key len
     */
    private static final int keyLen = 2048;

    /**
     * cert Id
     */
    private static final String certId = "cq-pharmaceuticals";


    /**
     * Shared by every operation, so only one SDK call runs at a time no matter how many threads
     * call in.
     */
    private Lock lock;

    /**
     * Holds the first non-null Context given to getInstance and keeps it for the life of the
     * process. Contexts passed later are ignored.
     */
    private static Context context;

    /**
     * 初始化租户
     */
    private static final String caFlag = "CHONGQINGCA";

    /**
     * 初始化租户 是否双证 false; true
     */
    private final boolean IsDoubleCert = true;

    /**
     * 初始化租户 V1 V2 false ; true
     */
    private final boolean isV2 = false;

    /**
     * 初始化租户 证书选择存储 "";"0";"1";"2";"3";"4";
     */
    private final String saveCertSymAlg = "";

    /**
     * 证书类型 包含签名和加密
     */
    private final int certType = 1;

    /**
     * 文件读写加密
     */
    private final int type = 1;

    /**
     * 文件读写加密算法
     */
    private final String symAlg = "AES";

    /**
     * 签名算法
     */
    public static final String signAlg = "SHA256_RSA";

    /**
     * 最大锁等待时间
     */
    private final long lockTime = 3000;

    /**
     * safeBoxWithPin
     */
    private static SafeBoxWithPin safeBoxWithPin = null;

    public static boolean isAuth = false;
    /**
     * Holds the last PIN passed to the String form of sign. The byte[] form does not update it,
     * and getCerPin reads it back.
     */
    private static String cerPin;

    /**
     * Holder class. The JVM creates instance only when SingletonFactory is first touched, from
     * getInstance. Class initialization makes sure that creation happens once, even if several
     * threads call at the same time.
     */
    static class SingletonFactory {
        private static final SafeBoxSingleton instance = new SafeBoxSingleton();
    }

    private SafeBoxSingleton() {
        lock = new ReentrantLock();
    }

    /**
     * Example: getInstance(activity) followed by getInstance(null) keeps the activity's context
     * and returns the same instance both times.
     */
    public static SafeBoxSingleton getInstance(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx;
        }

        // Built once, from whatever context is set at that moment, and never rebuilt. If the first
        // call passed null, the SDK object is built with a null context.
        if (safeBoxWithPin == null) {
            safeBoxWithPin = new SafeBoxWithPinImpl(context);
        }
        return SingletonFactory.instance;
    }

    /**
     * 必须调用 初始化安全控件
     */

    public void init(final String userId, final ResultCallBack resultCallBack) {
        // Runs on a new thread so the SDK call does not block the caller. The callback is
        // therefore invoked on that background thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
            try {
                // Waits at most lockTime (3000 ms) for the shared lock. If the wait times out, run
                // returns without ever calling resultCallBack.
                if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                    try {
                        CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_Initialize(userId, appId, certId, isV2);
                        // onResult is called inside the try block. If the callback itself throws
                        // an Exception, the catch block sends a second, failure result to the same
                        // callback.
                        resultCallBack.onResult(ccitResultVo);
                    } catch (Exception e) {
                        resultCallBack.onResult(failure(e));
                    } finally {
                        // Releasing in finally means neither an SDK exception nor a throwing
                        // callback can leave the lock held. A held lock would make every later
                        // operation time out.
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                lock.unlock();
            }
            }
        }).start();
    }

    /**
     * 申请证书
     *
     * @param pin
     */

    public void applyCert(final UserInfo userInfo, final String pin, final ResultCallBack resultCallBack) {
        // Sets the card type to 1 on the caller's own UserInfo object before the thread starts.
        // The caller sees this change too.
        userInfo.setCardType(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // The key algorithm and length come from the algorithm and keyLen
                            // constants. updateCert, reissueCert and genCsr use the same two
                            // constants, so changing either one affects all four methods.
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_ApplyCert(userInfo, pin, algorithm, caFlag, keyLen, true);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();
    }

    /**
     * 更新证书
     *
     * @param pin 新密码
     */

    public void updateCert(final String pin, final ResultCallBack resultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // The argument order differs from applyCert: keyLen comes before
                            // caFlag here.
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_UpdateCert(pin, algorithm, keyLen, caFlag);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();
    }

    /**
     * 延期证书
     *
     * @param pin 原密码
     */

    public void deferCert(final String pin, final ResultCallBack resultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // The literal 12 is fixed here; callers have no way to change it.
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_DeferCert(pin, caFlag, 12);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();

    }

    /**
     * 重新申请证书
     */

    public void reissueCert(final UserInfo userInfo, final String pin, final String certSn, final ResultCallBack resultCallBack) {
        // Like applyCert, this sets the card type to 1 on the caller's UserInfo before the
        // background thread starts.
        userInfo.setCardType(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // certSn is passed twice, filling both of the last two argument
                            // positions.
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_ReissueCert(userInfo, pin, algorithm, caFlag, keyLen, certSn, certSn);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();
    }


    /**
     * 生成CSR
     */

    public void genCsr(final UserInfo userInfo, final String pin, final ResultCallBack resultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // Unlike applyCert and reissueCert, this does not set the card type on
                            // userInfo first.
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_GenCSR(userInfo, pin, algorithm, keyLen);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();

    }

    /**
     * 保存签名加密证书
     *
     * @param signCert 签名证书
     * @param encCert  加密证书
     * @param pin      应用证书密码
     */
    public void saveCert(final String pin, final String signCert, final String encCert, final ResultCallBack resultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                        try {
                            // A new EncKeyInfo is created on every call. It is passed together
                            // with both certificates, the PIN, and the saveCertSymAlg, algorithm
                            // and certType fields.
                            EncKeyInfo encKeyInfo = new EncKeyInfo();
                            CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_SaveCert(signCert, encCert, pin, encKeyInfo, saveCertSymAlg, algorithm, certType);
                            resultCallBack.onResult(ccitResultVo);
                        } catch (Exception e) {
                            resultCallBack.onResult(failure(e));
                        } finally {
                            lock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    lock.unlock();
                }
            }
        }).start();


    }

    /**
     * 导出证书
     */
    public void exportCert(ResultCallBack back) {
        // Synchronous. The callback runs on the caller's thread and receives null if the lock was
        // not taken within lockTime.
        back.onResult(exportCert());
    }
    /**
     * Returns null if the lock times out. Otherwise it returns the SDK result, or a failure result
     * if the SDK throws an Exception. The outer Throwable catch also stops Errors here, and the
     * method returns whatever value was set before.
     */
    public CCITResultVo exportCert() {
        CCITResultVo ccitResultVo=null;
        try {
            try {
                if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                    try {
                        ccitResultVo = safeBoxWithPin.HSOF_ExportUserCert(1);

                    } catch (Exception e) {
                        ccitResultVo = failure(e);
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                lock.unlock();
            }
        } catch (Throwable ignored) {
            // any remaining failure is swallowed and the current result returned
        }
        return ccitResultVo;
    }


    /**
     * 获取证书原始信息
     */
    public void getCertInfo(ResultCallBack back) {

        // Runs on the caller's thread. If the lock times out, back is never called.
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_GetCertItemInfo();
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }

    /**
     * 签名
     *
     * @param pin        应用证书密码
     * @param strContent 签名原文
     */
    public void sign(String pin, String strContent, ResultCallBack back) {
        // Saves the PIN for getCerPin before signing. getBytes() encodes with the platform default
        // charset, and verifySign(String, ...) uses the same call, so signing and then verifying
        // the same text on the same device compares identical bytes.
        cerPin = pin;
        back.onResult(sign(pin, strContent.getBytes()));
    }
    /**
     * Signs with signAlg. It returns null if the lock times out, the SDK result on success, or a
     * failure result if the SDK throws.
     */
    public CCITResultVo sign(String pin,byte[] data) {
        CCITResultVo ccitResultVo=null;
        try {
            try {
                if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                    try {
                        ccitResultVo = safeBoxWithPin.HSOF_Signature(data, pin, signAlg);
                    } catch (Exception e) {
                        ccitResultVo = failure(e);
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                lock.unlock();
            }
        } catch (Throwable ignored) {
            // any remaining failure is swallowed and the current result returned
        }
       return ccitResultVo;
    }

    /**
     * 验证签名数据有效性
     *
     * @param strContent 签名原文
     * @param signData   签名数据
     * @param userCert   签名证书 为空验证证书库中相同序列号证书
     */
    public void verifySign(String strContent, String signData, String userCert, ResultCallBack back) {
        back.onResult( verifySign(strContent.getBytes(), signData, userCert));
    }
    /**
     * data must be exactly the bytes that were signed, for example the getBytes output that
     * sign(String, String, ResultCallBack) used. Returns null if the lock times out.
     */
    public CCITResultVo  verifySign(byte[] data,String signData, String userCert) {
        CCITResultVo vo =null;
        try {
            try {
                if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                    try {
                        vo = safeBoxWithPin.HSOF_VerSignature(data, signAlg, signData, userCert);
                    } catch (Exception e) {
                        vo = failure(e);
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                lock.unlock();
            }
        } catch (Throwable ignored) {
            // any remaining failure is swallowed and the current result returned
        }

        return  vo;
    }

    /**
     * 对称加密
     *
     * @param strContent 待加密原文
     */
    public void encrypt(String strContent, ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    // Encrypts with symAlg. The third argument is a fixed literal, and decrypt
                    // passes the same literal.
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_Encrypt(symAlg, strContent.getBytes(), "1234567812345678".getBytes());
                    back.onResult(ccitResultVo);

                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }

    }

    /**
     * 对称解密
     *
     * @param pin 密码或者是密钥
     */
    public void decrypt(String pin, ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    // pin is passed as a String in the position where encrypt passes the content
                    // bytes. The third argument is the same literal encrypt uses.
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_Decrypt(symAlg, pin, "1234567812345678".getBytes());
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }


    /**
     * 非对称加密
     *
     * @param strContent 加密内容
     */

    public void asymEncrypt(String strContent, ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    // This two-argument SDK call takes no certificate. The overload below supplies
                    // one through cert.
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_AsymEncrypt(strContent.getBytes(), algorithm);
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }

    /**
     * 非对称加密
     *
     * @param strContent 加密内容
     */

    public void asymEncrypt(String strContent,String cert, ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_AsymEncrypt(strContent.getBytes(), algorithm,cert);
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }


    /**
     * 非对称解密
     *
     * @param pin 密码或者是密钥
     */
    public void asymDecrypt(String strContent, String pin, ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    // Unlike asymEncrypt, strContent is passed as a String, not converted to
                    // bytes.
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_AsymDecrypt(strContent, algorithm, pin);
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }

    /**
     * 修改密码
     *
     * @param oldPin 原密码
     * @param newPin 新密码
     */
    public void changePin(String oldPin, String newPin, ResultCallBack back) {
        // Synchronous. The callback receives null if the lock times out.
        back.onResult(changePin(oldPin, newPin));
    }
    /**
     * There is no outer Throwable catch here, unlike sign and exportCert. An Error from the SDK
     * reaches the caller, though finally still releases the lock.
     */
    public CCITResultVo changePin(String oldPin, String newPin){
        CCITResultVo ccitResultVo=null;
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    ccitResultVo = safeBoxWithPin.HSOF_ModifyPin(oldPin, newPin);
                } catch (Exception e) {
                    ccitResultVo = failure(e);
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
        return ccitResultVo;
    }

    /**
     * 解 自主密码
     */
    public void unlockPin(ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                    CCITResultVo ccitResultVo = safeBoxWithPin.HSOF_UnLockPin();
                    back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }
    }


    /**
     * 删除文件
     */
    public void deleteFile(ResultCallBack back) {
        try {
            if (lock.tryLock(lockTime, TimeUnit.MILLISECONDS)) {
                try {
                  // Passes false and the fixed appId to the SDK delete call. No caller input
                  // affects which files are targeted.
                  CCITResultVo  ccitResultVo = safeBoxWithPin.HSOF_DeleteFile(false, appId);
                  back.onResult(ccitResultVo);
                } catch (Exception e) {
                    back.onResult(failure(e));
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            lock.unlock();
        }

    }

    /**
     * SDK调用抛出异常时回给调用方的失败结果
     */
    private static CCITResultVo failure(Exception e) {
        // Pairs the SDK's unknown-error code with the exception's toString, which gives its class
        // name and message. Callers handle it like any other CCITResultVo.
        return new CCITResultVo(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode(), e.toString());
    }

    /**
     * Returns null until sign(String, String, ResultCallBack) has run. The value is a static
     * field, so it stays set for the life of the process.
     */
    public String getCerPin(){
        return cerPin;
    }

}
