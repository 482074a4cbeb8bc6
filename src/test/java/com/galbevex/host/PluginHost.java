package com.galbevex.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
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
 * Other entries do what a user does on the screen: {"tap": text} taps the view showing that text, or an
 * icon labelled so ("#name" the view of that id), in the topmost window: the newest dialog, pop-up or
 * overlay window, past one that lets touches through the next, else the top screen, and nothing under
 * it; {"longpress": text} presses it long; {"back": true} presses the back key there; {"type": text}
 * types into the top screen's input, {"swipe": "down"|"up"} draws a finger over its list, {"wait": ms}
 * lets time pass; or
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
            "TRTCPeer=com.galbevex.host.TRTCPeer",   // not a plug-in: the other party of a video call
    };

    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new LinkedHashMap<>();
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private final List<Dialog> dialogsClosed = new ArrayList<>();
    private final List<View> windowsSeen = new ArrayList<>();
    private final List<Activity> movedBack = new ArrayList<>();
    private final List<Activity> stopped = new ArrayList<>();   // the screens under the one in front
    private final Map<Activity, List<String>> textsShown = new LinkedHashMap<>();
    private WXSDKInstance instance;
    private final List<Object> results = new ArrayList<>();
    private int toastsShown;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "[]");
        if (calls.startsWith("@")) {
            calls = new String(Files.readAllBytes(Paths.get(calls.substring(1))), "UTF-8");
        }
        // The user has allowed what the app asks for: its permissions, and drawing over other apps.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked == null ? new String[0] : asked);
        ShadowSettings.setCanDrawOverlays(true);
        System.setProperty("robolectric.bindRealServices", "true");   // bindService creates and binds the real service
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
                results.add(call(call.getString("module"), call.getString("method"), resolve(call.getJSONObject("args"))));
            } else {
                act(call);
                results.add(null);
            }
            showTopScreen();
        }
    }

    /** A user's tap or typing on the screen, or a backend call. */
    private void act(JSONObject step) throws Exception {
        if (step.containsKey("backend")) {
            System.out.println("backend " + step.getString("backend") + " " + step.getJSONObject("args"));
            ImBackend.call(step.getString("backend"), step.getJSONObject("args"));
        } else if (step.containsKey("wait")) {
            System.out.println("wait " + step.getLong("wait") + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLong("wait")));
        } else if (step.containsKey("back")) {
            System.out.println("back");
            View front = reachable().get(0);
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.containsKey("swipe")) {   // down: to the older messages above
            System.out.println("swipe " + step.getString("swipe"));
            View list = find(topScreen().getWindow().getDecorView(), v -> v instanceof androidx.recyclerview.widget.RecyclerView);
            float dy = "down".equals(step.getString("swipe")) ? 30 : -30;
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 1, list.getHeight() / 4f + dy * i, 0));
            }
        } else if (step.containsKey("type")) {
            System.out.println("type " + step.getString("type"));
            ((EditText) find(topScreen().getWindow().getDecorView(), v -> v instanceof EditText)).setText(step.getString("type"));
        } else {
            boolean longPress = step.containsKey("longpress");
            String text = step.getString(longPress ? "longpress" : "tap");
            System.out.println((longPress ? "longpress " : "tap ") + text);
            View view = null;
            for (View root : reachable()) {
                view = view != null ? view : find(root, v -> text.startsWith("#") ? (v.getId() >>> 24) == 0x7f   // "#name": the view of that id
                        && text.equals("#" + v.getResources().getResourceEntryName(v.getId()))
                        : v instanceof TextView && text.equals(((TextView) v).getText().toString())
                        || text.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));   // an icon by its label
            }
            if (view == null) {
                System.out.println("  not on the screen");
            } else if (longPress) {
                while (!view.isLongClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performLongClick();
            } else {
                click(view);
            }
        }
        // taps on a screen are some time apart, as a user's are
        settle(new ArrayList<>(), false);
        Thread.sleep(100);
        showWhatOpened();
    }

    /**
     * The windows a tap reaches, in front first: the newest dialog, pop-up or overlay window over the top
     * screen, the next one while the one before lets touches through (not touch-modal), then the top screen.
     */
    private List<View> reachable() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(WindowManager.class))).getViews();
        List<View> screenWindows = new ArrayList<>();
        for (ActivityController<?> controller : screens) {
            screenWindows.add(controller.get().getWindow().getDecorView());
        }
        View top = topScreen().getWindow().getDecorView();
        List<View> out = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != top; i--) {
            View window = windows.get(i);
            if (!screenWindows.contains(window)) {
                out.add(window);
                if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                    return out;
                }
            }
        }
        out.add(top);
        return out;
    }

    /** The screen in front, the one resumed. */
    private ActivityController<?> resumed() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!stopped.contains(screens.get(i).get())) {
                return screens.get(i);
            }
        }
        return screens.get(0);
    }

    /** The top screen comes back to the front when the one over it closes or goes to the back. */
    private void resumeTop(Intent result, int resultCode, Intent data) {
        Activity activity = topScreen();
        ActivityController<?> top = screens.get(0);
        for (ActivityController<?> controller : screens) {
            if (controller.get() == activity) {
                top = controller;
            }
        }
        if (stopped.remove(top.get())) {
            top.restart();
        }
        if (result != null) {   // asked for by the screen under it
            shadowOf(top.get()).receiveResult(result, resultCode, data);
        }
        top.resume();
    }

    private Activity topScreen() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).get().isFinishing() && !movedBack.contains(screens.get(i).get())) {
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

    /** Taps the view, or the nearest one around it that takes taps (a list's row, a clickable parent), else a plain checkbox. */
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
        if (view instanceof android.widget.Checkable) {   // a plain checkbox ticks itself
            view.performClick();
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

    private Object call(String moduleName, String methodName, JSONObject args) throws Exception {
        System.out.println(moduleName + "." + methodName + " " + (args == null ? "{}" : args.toJSONString()));
        WXModule module = modules.get(moduleName);
        Method method = module == null ? null : findJSMethod(module, methodName);
        if (method == null) {
            System.out.println("  no such module or @JSMethod");
            return null;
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
        return answers.isEmpty() ? result : answers.get(0);
    }

    /** An argument "$N.a.b" is field a.b of the answer to the list's N-th entry (JSON text on the way is read). */
    private JSONObject resolve(JSONObject args) {
        if (args != null) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                if (arg.getValue() instanceof String && ((String) arg.getValue()).matches("\\$\\d+(\\.\\w+)+")) {
                    String[] path = ((String) arg.getValue()).substring(1).split("\\.");
                    Object value = results.get(Integer.parseInt(path[0]) - 1);
                    for (int i = 1; i < path.length; i++) {
                        value = JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value)).get(path[i]);
                    }
                    arg.setValue(value);
                }
            }
        }
        return args;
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // the app's clock goes on too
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
            ActivityController<?> running = runningSingle(intent, cls);
            ActivityController<?> front = resumed();
            if (running != null) {   // its launch mode brings the open screen back instead of making another
                front.pause();
                if (stopped.remove(running.get())) {
                    running.restart();
                }
                running.newIntent(intent).resume();
                if (front != running) {
                    front.stop();
                    stopped.add(front.get());
                }
                screens.remove(running);
                screens.add(running);
                movedBack.remove(running.get());
                org.robolectric.util.ReflectionHelpers.setField(shadowOf(running.get()), "isTaskMovedToBack", false);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  screen back " + cls.getSimpleName() + " " + texts(running.get().getWindow().getDecorView()));
                continue;
            }
            ActivityController<? extends Activity> controller;
            front.pause();   // the screen under a new one is paused, and stopped once the new one covers it
            try {
                controller = Robolectric.buildActivity(cls, intent).setup();
            } catch (RuntimeException e) {   // a screen whose parts are not in the build yet
                System.out.println("  screen " + cls.getSimpleName() + " did not open: " + e);
                front.resume();
                continue;
            }
            front.stop();
            stopped.add(front.get());
            screens.add(controller);
            requestCodes.put(controller.get(), forResult.getOrDefault(cls.getName(), -1));
            shadowOf(Looper.getMainLooper()).idle();
            textsShown.put(controller.get(), texts(controller.get().getWindow().getDecorView()));
            System.out.println("  screen " + cls.getSimpleName() + " " + textsShown.get(controller.get()));
        }
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // bindService lists the service as started too; a bound one runs already (robolectric.bindRealServices)
            Object bound = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(
                    Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "realBoundServices"), "records");
            if (((Map<?, ?>) bound).containsKey(intent.getComponent())) {
                System.out.println("  service " + cls.getSimpleName() + " (bound)");
                continue;
            }
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            System.out.println("  service " + cls.getSimpleName());
        }
        for (ActivityController<?> controller : screens) {
            if (shadowOf(controller.get()).isTaskMovedToBack() && !movedBack.contains(controller.get())) {
                movedBack.add(controller.get());
                if (!stopped.contains(controller.get())) {
                    controller.pause();
                    resumeTop(null, 0, null);
                    controller.stop();
                    stopped.add(controller.get());
                }
                System.out.println("  screen to back " + controller.get().getClass().getSimpleName());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (Dialog dialog : dialogsSeen) {
            if (!dialog.isShowing() && !dialogsClosed.contains(dialog)) {
                dialogsClosed.add(dialog);
                System.out.println("  dialog closed " + dialog.getClass().getSimpleName());
            }
        }
        for (ActivityController<?> controller : new ArrayList<>(screens)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && requestCodes.containsKey(activity)) {
                boolean inFront = !stopped.remove(activity);
                movedBack.remove(activity);
                if (inFront) {
                    controller.pause();
                }
                screens.remove(controller);
                int requestCode = requestCodes.remove(activity);
                for (WXModule module : modules.values()) {
                    module.onActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                Intent result = requestCode != -1 && topScreen() != screens.get(0).get() ? activity.getIntent() : null;
                if (inFront) {
                    resumeTop(result, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    controller.stop();
                } else if (result != null) {
                    shadowOf(topScreen()).receiveResult(result, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                controller.destroy();
                System.out.println("  closed " + activity.getClass().getSimpleName());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        showWindows();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A screen of a single-instance launch mode that is open already. */
    private ActivityController<?> runningSingle(Intent intent, Class<?> cls) {
        int launchMode;
        try {
            launchMode = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<?> controller : screens) {
            if (launchMode != ActivityInfo.LAUNCH_MULTIPLE && controller.get().getClass() == cls && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    /** Windows that are no screen and no dialog (pop-ups, overlays): those that opened and those that closed. */
    private void showWindows() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
        List<View> others = new ArrayList<>();
        for (ActivityController<?> controller : screens) {
            others.add(controller.get().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            others.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            if (!others.contains(window) && !windowsSeen.contains(window)) {
                windowsSeen.add(window);
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                System.out.println("  window " + lp.width + "x" + lp.height + " at " + lp.x + "," + lp.y + " " + texts(window));
            }
        }
        for (View window : new ArrayList<>(windowsSeen)) {
            if (!windows.contains(window)) {
                windowsSeen.remove(window);
                System.out.println("  window closed");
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
