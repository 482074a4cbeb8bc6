package com.galbevex.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: it does what the app that loads the plug-ins does, and no more. It registers the
 * module classes by name, makes a WXSDKInstance on an Activity, calls the listed @JSMethod calls in
 * order and prints each answer, each global event, and each screen, service or dialog a call opened.
 * Other entries do what a user does on the screen: {"tap": text} taps the view showing that text (in
 * the newest dialog, else the top screen), {"type": text} types into the top screen's input; or
 * what the app's backend does: {"backend": name, "args": {...}} (ImBackend). After each entry the top
 * screen's texts are printed when they changed.
 * <p>
 * mvn -q test -Dtest=PluginHost -Dcalls='[{"module":"ShieldModule","method":"testSyncFunc"}]'
 * (-Dcalls=@file.json reads the list from a file)
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {

    /** The modules a host registers, by the names JS asks for them. */
    static final String[] MODULES = {
            "TIMChatModule=com.galbevex.cqptimchatplugin.TIMChatModule",
            "TRTCPluginModule=com.valrevio.trtcplugin.TRTCPluginModule",
            "ShieldModule=org.zaldatec.shield.sdk.ShieldModule",
    };

    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new LinkedHashMap<>();
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private final Map<Activity, List<String>> textsShown = new LinkedHashMap<>();
    private WXSDKInstance instance;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "[]");
        if (calls.startsWith("@")) {
            calls = new String(Files.readAllBytes(Paths.get(calls.substring(1))), "UTF-8");
        }
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        Fresco.initialize(page.get().getApplication());
        screens.add(page);
        instance = new WXSDKInstance(page.get());
        instance.setGlobalEventListener((name, params) ->
                System.out.println("  event " + name + " " + JSON.toJSONString(params)));
        register();
        for (Object c : JSONArray.parseArray(calls)) {
            JSONObject call = (JSONObject) c;
            if (call.containsKey("module")) {
                call(call.getString("module"), call.getString("method"), call.getJSONObject("args"));
            } else {
                act(call);
            }
            showTopScreen();
        }
    }

    /** A user's tap or typing on the screen, or a backend call. */
    private void act(JSONObject step) throws Exception {
        if (step.containsKey("backend")) {
            System.out.println("backend " + step.getString("backend") + " " + step.getJSONObject("args"));
            ImBackend.call(step.getString("backend"), step.getJSONObject("args"));
        } else if (step.containsKey("type")) {
            System.out.println("type " + step.getString("type"));
            ((EditText) find(topScreen().getWindow().getDecorView(), v -> v instanceof EditText)).setText(step.getString("type"));
        } else {
            String text = step.getString("tap");
            System.out.println("tap " + text);
            View root = topScreen().getWindow().getDecorView();
            for (Dialog dialog : dialogsSeen) {
                root = dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
            }
            View view = find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
            if (view == null) {
                System.out.println("  not on the screen");
            } else {
                click(view);
            }
        }
        // taps on a screen are some time apart, as a user's are
        settle(new ArrayList<>(), false);
        Thread.sleep(100);
        showWhatOpened();
    }

    private Activity topScreen() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i).get();
            }
        }
        return screens.get(0).get();
    }

    /** The first visible view of the tree that is the one wanted. */
    public static View find(View view, Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest one around it that takes taps (a list's row, a clickable parent). */
    public static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private void showTopScreen() {
        Activity top = topScreen();
        List<String> texts = texts(top.getWindow().getDecorView());
        if (top != screens.get(0).get() && !texts.equals(textsShown.get(top))) {
            textsShown.put(top, texts);
            System.out.println("  screen " + top.getClass().getSimpleName() + " now " + texts);
        }
    }

    private void register() {
        for (String entry : MODULES) {
            String[] nameAndClass = entry.split("=");
            try {
                WXModule module = (WXModule) Class.forName(nameAndClass[1]).getDeclaredConstructor().newInstance();
                module.mWXSDKInstance = instance;
                modules.put(nameAndClass[0], module);
            } catch (ClassNotFoundException e) {
                System.out.println("module " + nameAndClass[0] + " is not in the build yet");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void call(String moduleName, String methodName, JSONObject args) throws Exception {
        System.out.println(moduleName + "." + methodName + " " + (args == null ? "{}" : args.toJSONString()));
        WXModule module = modules.get(moduleName);
        Method method = module == null ? null : findJSMethod(module, methodName);
        if (method == null) {
            System.out.println("  no such module or @JSMethod");
            return;
        }
        final List<Object> answers = new ArrayList<>();
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                values[i] = (JSCallback) data -> {
                    answers.add(data);
                    System.out.println("  answer " + JSON.toJSONString(data));
                };
            } else {
                values[i] = args == null ? new JSONObject() : args;
            }
        }
        Object result = method.invoke(module, values);
        if (result != null) {
            System.out.println("  returned " + JSON.toJSONString(result));
        }
        settle(answers, types.length > 0 && types[types.length - 1] == JSCallback.class);
        showWhatOpened();
    }

    private static Method findJSMethod(WXModule module, String name) {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JSMethod.class)) {
                return m;
            }
        }
        return null;
    }

    /** Idles the main looper, and gives background threads time, until the call has answered. */
    private static void settle(List<Object> answers, boolean expectsAnswer) throws InterruptedException {
        long end = System.currentTimeMillis() + (expectsAnswer ? 10000 : 500);
        long quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves with the wait, so delayed events (Handler.postDelayed) come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (expectsAnswer && !answers.isEmpty() && System.currentTimeMillis() > quiet) {
                break;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts what the call asked for, as Android would, and prints the visible texts. */
    private void showWhatOpened() throws Exception {
        Map<String, Integer> forResult = new LinkedHashMap<>();
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(screens.get(0).get()).getNextStartedActivityForResult()) != null) {
            forResult.put(asked.intent.getComponent().getClassName(), asked.requestCode);
        }
        Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            requestCodes.put(controller.get(), forResult.getOrDefault(cls.getName(), -1));
            shadowOf(Looper.getMainLooper()).idle();
            textsShown.put(controller.get(), texts(controller.get().getWindow().getDecorView()));
            System.out.println("  screen " + cls.getSimpleName() + " " + textsShown.get(controller.get()));
        }
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            System.out.println("  service " + cls.getSimpleName());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (ActivityController<?> controller : new ArrayList<>(screens)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && requestCodes.containsKey(activity)) {
                screens.remove(controller);
                controller.pause().stop().destroy();
                System.out.println("  closed " + activity.getClass().getSimpleName());
                int requestCode = requestCodes.remove(activity);
                for (WXModule module : modules.values()) {
                    module.onActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
            }
        }
    }

    /** The texts a user sees on a view tree (typed input in [ ], a hint in ( )). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(view instanceof EditText ? "[" + text + "]" : text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
