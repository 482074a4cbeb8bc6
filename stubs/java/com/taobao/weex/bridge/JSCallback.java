/*
 * Stand-in for Weex's JSCallback (not served): the answer of a @JSMethod call back to JS.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
