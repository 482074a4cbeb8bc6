/*
 * Stand-in for the calling demo's SelectContactActivity (not served). Only what the files in the build call so far; the groups-and-calls issue makes it pick the group members to call.
 */
package com.tencent.liteav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SelectContactActivity extends Activity {

    /** callType 1 voice, 2 video. */
    public static void start(Context context, String groupId, int callType) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("call_type", callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
