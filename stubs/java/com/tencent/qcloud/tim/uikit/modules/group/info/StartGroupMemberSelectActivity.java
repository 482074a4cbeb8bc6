/*
 * Stand-in for the chat UI kit's StartGroupMemberSelectActivity (not served). Only the screen class that the files in the build start; the groups issue makes the screen.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;

public class StartGroupMemberSelectActivity extends Activity {
}
