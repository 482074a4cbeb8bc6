/*
 * Exposes a phone safe box to Weex JavaScript: account set-up, certificate requests, signing,
 * verification, PIN changes and stamping a seal image onto a PDF. Most methods read fields from
 * the JSON params, call the SafeBoxSingleton built from the instance context, and send the result
 * object back as JSON through the callback. The static certB64 links the calls. Signature results
 * set it, and the account and certificate calls clear it. HSOF_SignSeal reads it, exporting the
 * certificate first when it is empty. The class can also open NativePageActivity and screens that
 * activity's result.
 */
package org.zaldatec.shield.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlelio.mshield.hsof.entity.CCITResultVo;
import com.renlelio.mshield.hsof.interfaces.ResultCallBack;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

import org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf.SignPDF;
import org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf.Site;
import org.zaldatec.shield.sdk.vo.SignSeal;
import org.zaldatec.shield.sdk.vo.User;

public class ShieldModule extends WXModule {
    String TAG = "ShieldModule";
    /**
     * Static, so all module instances share the signing certificate captured by HSOF_Signature,
     * and HSOF_SignSeal reuses it. The calls that change the account or its certificate clear it.
     */
    private static String certB64;
    /**
     * Used both to start NativePageActivity and to recognise its result in onActivityResult, so a
     * change here affects both.
     */
    public static int REQUEST_CODE = 1000;

    @JSMethod(uiThread = false)
    public void HSOF_Initialize(JSONObject params, final JSCallback callback) {


        // On these early returns the JS callback is never invoked, so the script gets no reply at
        // all.
        if (callback == null || mWXSDKInstance == null) {
            return;
        }

        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        String account = params.getString("account");

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).init(account, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                // Cleared on every result, success or failure, so the next HSOF_SignSeal exports
                // the certificate again.
                certB64 = null;
                JSONObject data = new JSONObject();
                // 8003 is reported as success as well
                if (0 == ccitResultVo.getResultCode() || 8003 == ccitResultVo.getResultCode()) {
                    // Success codes are normalised: a result code of 8003 reaches JS as
                    // {resultCode: 0, resultMsg: ""}. Any other code keeps its own message.
                    data.put("resultCode", 0);
                    data.put("resultMsg", "");
                } else {
                    data.put("resultCode", ccitResultVo.getResultCode());
                    data.put("resultMsg", ccitResultVo.getResultMsg());
                }
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void HSOF_ApplyCert(JSONObject params, final JSCallback callback) {

        if (callback == null) {
            return;
        }

        // fastjson fills User from the params by field name; the PIN passed alongside is read from
        // that same object.
        User user = JSONObject.toJavaObject(params, User.class);

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).applyCert(user, user.getPin(), new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                certB64 = null;
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }


    @JSMethod(uiThread = false)
    public void HSOF_UpdateCert(JSONObject params, final JSCallback callback) {

        if (callback == null) {
            return;
        }

        String pin = params.getString("pin");

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).updateCert(pin, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                certB64 = null;
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }


    @JSMethod(uiThread = false)
    public void HSOF_DeferCert(JSONObject params, final JSCallback callback) {

        if (callback == null) {
            return;
        }
        String pin = params.getString("pin");

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).deferCert(pin, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                certB64 = null;
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }


    @JSMethod(uiThread = false)
    public void HSOF_ReissueCert(JSONObject params, final JSCallback callback) {

        if (callback == null) {
            return;
        }

        User user = JSONObject.toJavaObject(params, User.class);

        // Reissue needs the serial number (sn) as well as the PIN, both taken from the same params
        // object.
        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).reissueCert(user, user.getPin(), user.getSn(), new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                certB64 = null;
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }


    /**
     * Takes no params, so JS calls it with only the callback.
     */
    @JSMethod(uiThread = false)
    public void HSOF_GetCertItemInfo(final JSCallback callback) {

        if (callback == null) {
            return;
        }

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).getCertInfo(new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {

                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void HSOF_Signature(JSONObject params, final JSCallback callback) {
        if (callback == null) {
            return;
        }

        String pin = params.getString("pin");
        String inData = params.getString("inData");

        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).sign(pin, inData, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                // Caches whatever certificate the signature result carries, even an empty one. An
                // empty value makes HSOF_SignSeal export again.
                certB64 = ccitResultVo.getSignCert();
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void HSOF_VerSignature(JSONObject params, final JSCallback callback) {
        if (callback == null) {
            return;
        }

        String inData = params.getString("inData");
        String signature = params.getString("signature");
        String cert = params.getString("cert");

        // The certificate comes from the params, so verification neither reads nor changes the
        // cached certB64.
        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).verifySign(inData, signature, cert, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void HSOF_ModifyPin(JSONObject params, final JSCallback callback) {

        if (callback == null) {
            return;
        }

        String oldPin = params.getString("oldPin");
        String newPin = params.getString("newPin");

        // A PIN change leaves the certificate in place, so certB64 is not cleared here.
        SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).changePin(oldPin, newPin, new ResultCallBack() {
            @Override
            public void onResult(CCITResultVo ccitResultVo) {
                Object data = JSONObject.toJSON(ccitResultVo);
                callback.invoke(data);
            }
        });
    }

    /**
     * 签章：将签章图片按给定位置盖到pdf上，返回签章后的pdf
     */
    @JSMethod(uiThread = false)
    public void HSOF_SignSeal(JSONObject params, final JSCallback callback) {
        if (callback == null) {
            return;
        }

        SignSeal signSeal = JSONObject.toJavaObject(params, SignSeal.class);

        String pdf = signSeal.getPdfFile();
        String seal = signSeal.getImage();
        List<Site> siteList = signSeal.getSite();
        JSONObject data = new JSONObject();


        // The certificate is exported from the safe box only when no signature has supplied one
        // since the account or its certificate last changed; otherwise the cached value is used.
        if (TextUtils.isEmpty(certB64)) {
            // Runs synchronously on the calling non-UI thread; its signing certificate becomes the
            // cache for later seals.
            certB64 = SafeBoxSingleton.getInstance(mWXSDKInstance.getContext()).exportCert().getSignCert();
        }

        try {
            // The returned string goes back to JS unchanged as signedPDF.
            String signPdf = SignPDF.invoiceSignPDF(pdf, mWXSDKInstance.getContext(), seal, certB64, siteList);

            data.put("resultCode", 0);
            data.put("resultMsg", "");
            data.put("signedPDF", signPdf);
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception is reported as code 500 with a fixed message; the cached certificate
            // is kept.
            data.put("resultCode", 500);
            data.put("resultMsg", "签章失败");
        }

        callback.invoke(data);
    }


    @JSMethod(uiThread = false)
    public void testAsyncFunc(JSONObject options, JSCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject res = new JSONObject();
        // Fixed reply {"code": "success"} sent through the callback.
        res.put("code", "success");
        callback.invoke(res);
        return;
    }

    @JSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject res = new JSONObject();
        res.put("code", "success");
        // The synchronous variant returns the object straight to JS instead of using a callback.
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result carrying REQUEST_CODE together with a "respond" extra is kept from the
        // default handling; every other result is passed on to super.
        if (requestCode != REQUEST_CODE || data == null || !data.hasExtra("respond")) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @JSMethod(uiThread = false)
    public void gotoNativePage() {

        if (mWXSDKInstance == null) {
            return;
        }

        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        // Started for result with REQUEST_CODE so its answer comes back through onActivityResult
        // above.
        Intent intent = new Intent(mWXSDKInstance.getContext(), NativePageActivity.class);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
    }

}
