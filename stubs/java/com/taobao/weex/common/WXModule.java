/*
 * Stand-in for Weex's WXModule (not served): the base of a native module. The host sets
 * mWXSDKInstance before it calls a @JSMethod, and passes on its page's activity results.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
