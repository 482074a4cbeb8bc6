/*
 * Stand-in for the chat UI kit's CustomFaceConfig (not served): the app's own emoji groups; the
 * app adds none.
 */
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
