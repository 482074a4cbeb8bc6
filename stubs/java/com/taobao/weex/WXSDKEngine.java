/*
 * Stand-in for Weex's WXSDKEngine (the host engine; not served): only the module base class that
 * the plug-ins extend. The host calls destroy() when the page goes away.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
