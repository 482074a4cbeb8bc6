package com.galbevex.cqptimchatplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.galbevex.host.PluginHost;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the IM screen tests share (not a test itself): TIMChatModule as the host joins it, with its
 * WXSDKInstance on an Activity and the global events recorded; its calls with a JSCallback that
 * records; the screens started from the intents they send; a user's taps on the views. After each
 * test the screens close and the user logs out.
 */
public abstract class ImScreenTestBase {
    protected TIMChatModule module;
    protected final List<Map<String, Object>> answers = new ArrayList<>();
    protected final List<Map<String, Object>> events = new ArrayList<>();
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    /** The host's page with the module on it, then initSDK with these fields. */
    protected void start(String initArgs) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(page);
        module = new TIMChatModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.mWXSDKInstance.setGlobalEventListener((name, params) -> events.add(params));
        call("initSDK", initArgs);
    }

    @After
    public void closeScreensAndLogOut() {
        closeScreens();
        logout();
    }

    /** The @JSMethod as JS calls it; its first answer, or null. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> call(String method, String args) {
        answers.clear();
        try {
            TIMChatModule.class.getMethod(method, JSONObject.class, JSCallback.class)
                    .invoke(module, JSONObject.parseObject(args), (JSCallback) data -> answers.add((Map<String, Object>) data));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        afterStep();
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** Lets the work of a call or a tap run. */
    protected void afterStep() {
        settle();
    }

    protected static void settle() {
        settle(100);
    }

    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Settles until done holds, for up to 5 s: Glide loads on its own threads. */
    protected static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            settle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void logout() {
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            call("userLogout", "{}");
        }
    }

    protected void login(String userId, String role) {
        logout();
        assertEquals(0, call("userLogin", "{userId:'" + userId + "', userSig:'sig', userRole:'" + role + "'}").get("code"));
    }

    /** The intent of the screen the last step asked for, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the intent asks for, started as the host starts it. */
    protected <T extends Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        settle();
        return screen;
    }

    protected void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** The newest dialog while it shows, else null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the user sees in front: the open dialog, else the screen. */
    protected static View front(Activity screen) {
        return dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    protected static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** A user's tap on the wanted view, well after the tap before (Utils.isFastClick lets one through 500 ms after the last). */
    protected void tap(View root, String what, Predicate<View> wanted) {
        try {
            Field lastClick = Utils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View view = PluginHost.find(root, wanted);
        assertNotNull(what + " is not on the screen: " + PluginHost.texts(root), view);
        PluginHost.click(view);
        afterStep();
    }

    /** The newest global event of the type, or null. */
    protected Map<String, Object> event(String type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.equals(events.get(i).get("type"))) {
                return events.get(i);
            }
        }
        return null;
    }

    /** The last count messages of a C2C chat (peer) or a group (groupId) in the IM store. */
    protected static List<V2TIMMessage> history(String peer, String groupId, int count) {
        final List<V2TIMMessage> got = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                got.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (groupId == null) {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, count, null, callback);
        } else {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupId, count, null, callback);
        }
        settle();
        return got;
    }
}
