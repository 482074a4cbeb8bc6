/*
 * Static helper that caches PINs by key and opens the three PIN dialogs. The cache is two maps
 * with the same keys, one for the PIN and one for when it was stored. Entries are added only while
 * cacheEnabled is true and are evicted by any lookup that cannot return them. The show methods
 * store the context and callback in static fields and post a message, and the handler later builds
 * the dialog from whatever those fields hold when it runs.
 */
package com.renlelio.mshield.sof.pindialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renlelio.mshield.sof.ui.NumpadDialog;
import com.renlelio.mshield.sof.ui.PinEntryDialog;
import com.renlelio.mshield.sof.ui.SecureNumpadDialog;
import com.renlelio.mshield.sof.utils.ExpiryChecker;
import com.renlelio.mshield.sof.utils.LogUtil;
import com.renlelio.mshield.sof.utils.StringUtils;
import com.renlelio.mshield.sof.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class PinManager
{

    /**
     * Checked on both add and lookup: while false, addUserPin stores nothing and getUserPin evicts
     * the key it is asked about.
     */
    public static boolean cacheEnabled;

    private static Handler handler;
    /**
     * Both maps stay null until the first addUserPin with caching on, and they are always created,
     * cleared and edited together.
     */
    public static Map<String, String> pinMap;
    public static Map<String, String> pinTimeMap;

    private static Context context;

    private static PinEntryDialog pinEntryDialog;

    private static NumpadDialog numpadDialog;

    private static SecureNumpadDialog secureNumpadDialog;

    private static PinDialog.InputCallback inputCallback;
    private static PinDialog.ResultCallback resultCallback;

    static
    {
        // The no-argument Handler binds to the Looper of the thread that first loads this class,
        // so dialogs are built and shown on that thread; loading the class on a thread without a
        // Looper fails.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // The two numpad cases share inputCallback and all three share context, so if
                    // several calls are pending, each dialog uses the values from the latest call.
                    case 10001:
                        numpadDialog = new NumpadDialog(context, inputCallback);
                        numpadDialog.show();
                        break;
                    case 10002:
                        secureNumpadDialog = new SecureNumpadDialog(context, inputCallback);
                        secureNumpadDialog.show();
                        break;
                    case 10003:
                        pinEntryDialog = new PinEntryDialog(context, resultCallback);
                        pinEntryDialog.show();
                        break;
                }
            }
        };
    }

    public static String getUserPin(String key)
    {
        // Returns the PIN only when caching is on, both stored values are non-empty and
        // ExpiryChecker reports the time as not expired. Every other path removes the key and
        // returns null, so null means absent, expired or cache off.
        if (pinMap != null && pinTimeMap != null)
        {
            LogUtil.debug("getUserPin", "1BaseUiParams_getUserPin_isCache：" + cacheEnabled);
            if (cacheEnabled)
            {
                String time = pinTimeMap.get(key);
                String pin = pinMap.get(key);
                if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(pin))
                {
                    if (!ExpiryChecker.isExpired(time))
                    {
                        return pin;
                    }
                }
            }

            pinMap.remove(key);
            pinTimeMap.remove(key);
        }

        return null;
    }

    public static void clearCache()
    {
        if (pinMap != null && pinTimeMap != null)
        {
            pinMap.clear();
            pinTimeMap.clear();
        }
    }

    public static void showPinEntryDialog(Context contexts, PinDialog.ResultCallback callback)
    {
        context = contexts;
        resultCallback = callback;

        // A previous entry dialog that is still showing is dismissed before a new one is posted.
        if (pinEntryDialog != null && pinEntryDialog.isShowing())
        {
            pinEntryDialog.dismiss();
            pinEntryDialog = null;
        }

        // The dialog is built later on the handler's thread, not within this call.
        handler.sendEmptyMessage(10003);
    }

    public static void showNumpadDialog(Context contexts, PinDialog.InputCallback callback)
    {
        context = contexts;
        inputCallback = callback;

        if (numpadDialog != null && numpadDialog.isShowing())
        {
            numpadDialog.dismiss();
            numpadDialog = null;
        }

        handler.sendEmptyMessage(10001);
    }

    public static void addUserPin(String key, String pin)
    {

        LogUtil.debug("addUserPin", "1BaseUiParams_addUserPin_isCache：" + cacheEnabled);
        if (cacheEnabled)
        {
            // Creates both maps together so the null checks in getUserPin, clearCache and
            // removeUserPin see a consistent pair.
            if (pinMap == null || pinTimeMap == null)
            {
                pinMap = new HashMap<String, String>();
                pinTimeMap = new HashMap<String, String>();
            }

            // Storing again under the same key replaces both the PIN and its time, restarting its
            // age.
            String time = TimeUtils.getCurrentTime();
            pinMap.put(key, pin);
            pinTimeMap.put(key, time);
        }
    }

    public static void showSecureNumpadDialog(Context contexts, PinDialog.InputCallback callback)
    {
        context = contexts;
        inputCallback = callback;

        if (secureNumpadDialog != null && secureNumpadDialog.isShowing())
        {
            secureNumpadDialog.dismiss();
            secureNumpadDialog = null;
        }

        handler.sendEmptyMessage(10002);
    }

    public static void removeUserPin(String key)
    {
        // Does nothing before the first cached PIN, while the maps are still null.
        if (pinMap != null && pinTimeMap != null)
        {
            pinMap.remove(key);
            pinTimeMap.remove(key);
        }
    }
}
