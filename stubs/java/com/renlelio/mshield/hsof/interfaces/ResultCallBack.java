/*
 * Stand-in for the mobile-shield SDK's callback (the SDK is not served): receives a call's result.
 */
package com.renlelio.mshield.hsof.interfaces;

import com.renlelio.mshield.hsof.entity.CCITResultVo;

public interface ResultCallBack {
    void onResult(CCITResultVo ccitResultVo);
}
