package com.oblazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaArray;
import com.facebook.react.bridge.JavaMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.reactnative.OblazoReactNativePackage;
import com.oblazo.stubs.server.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Does React Native's part as host of the module, inside a Robolectric test: starts the server
 * stand-in, creates the module through its package over a ReactApplicationContext with a current
 * activity, and runs JS calls given as JSON lines. Every callback invocation and every emitted event
 * becomes one line of JSON.
 */
public final class Host {

    /** Time with no work left and no new line after which a call counts as done. */
    private static final long QUIET_MS = 300;
    private static final long TIMEOUT_MS = 60000;

    private final ServerStandIn server = ServerStandIn.start();
    private final Application application = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(application);
    private final NativeModule module;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private int startId;

    /** The app's main activity, registered as its launcher activity. */
    public static final class MainActivity extends Activity {
    }

    private Host() {
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (event, data) -> print("event", event, null, new Object[]{data}));
        ActivityInfo main = new ActivityInfo();
        main.packageName = application.getPackageName();
        main.name = MainActivity.class.getName();
        main.exported = true;
        shadowOf(application.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(new ComponentName(application, MainActivity.class), launcher);
        context.setCurrentActivity(Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get());
        module = new OblazoReactNativePackage().createNativeModules(context).get(0);
    }

    /**
     * Starts the server stand-in and the module. Call from a Robolectric test.
     */
    public static Host start() {
        return new Host();
    }

    public ServerStandIn server() {
        return server;
    }

    /**
     * Runs one line: {"method": NAME, "args": [...]} where the string "cb" stands for a callback,
     * {"extras": {...}} to relaunch the current activity with these extras, {"push": {...}} to
     * receive a push with this data, or {"wait": SECONDS} to let that much time pass on the main
     * looper. Waits until the work it started is done.
     * @return the lines printed meanwhile
     */
    public List<String> call(String jsonLine) throws Exception {
        lines.clear();
        JSONObject line = new JSONObject(jsonLine);
        if (line.has("extras")) {
            Intent intent = new Intent(application, MainActivity.class);
            JSONObject extras = line.getJSONObject("extras");
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
                else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                else intent.putExtra(key, String.valueOf(value));
            }
            Activity old = context.getCurrentActivity();
            context.setCurrentActivity(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
            old.finish();
        } else if (line.has("push")) {
            Map<String, String> data = new HashMap<>();
            JSONObject push = line.getJSONObject("push");
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, String.valueOf(push.get(key)));
            }
            FirebaseMessaging.getInstance().deliver(application, new RemoteMessage(data));
        } else if (line.has("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(line.getLong("wait")));
        } else {
            invoke(line.getString("method"), line.optJSONArray("args"));
        }
        await();
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void close() {
        server.stop();
    }

    // region private methods
    private void invoke(String name, JSONArray args) throws Exception {
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) method = m;
        }
        if (method == null) throw new IllegalArgumentException("no @ReactMethod " + name);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args == null ? null : args.opt(i);
            final int index = i;
            if (types[i] == Callback.class) {
                values[i] = "cb".equals(arg) ? (Callback) cbArgs -> print("method", name, index, cbArgs) : null;
            } else {
                Object value = fromJson(arg);
                values[i] = value instanceof Number && types[i] == int.class ? ((Number) value).intValue() : value;
            }
        }
        try {
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            // As JS would see a native exception: reported, and the next call goes on.
            JSONObject thrown = new JSONObject().put("method", name).put("thrown", String.valueOf(e.getCause()));
            lines.add(thrown.toString());
        }
    }

    /** JSON from a calls file to what the bridge hands a module; server URL names replaced. */
    private Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return new JavaMap(map);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return new JavaArray(list);
        }
        if ("$deviceUrl".equals(json)) return server.getDeviceUrl();
        if ("$inAppUrl".equals(json)) return server.getInAppUrl();
        if ("$inboxUrl".equals(json)) return server.getInboxUrl();
        return json == JSONObject.NULL ? null : json;
    }

    private void print(String kind, String name, Integer callback, Object[] args) {
        try {
            JSONObject line = new JSONObject().put(kind, name);
            if (callback != null) line.put("callback", callback);
            JSONArray values = new JSONArray();
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof ReadableMap) values.put(new JSONObject(arg.toString()));
                else if (arg instanceof ReadableArray) values.put(new JSONArray(arg.toString()));
                else if (arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean) values.put(arg == null ? JSONObject.NULL : arg);
                else values.put(String.valueOf(arg));
            }
            lines.add(line.put("args", values).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and launches what the SDK started until no HTTP call is running or queued
     * and no line came for QUIET_MS (the pop-up reads its content on a thread of its own).
     */
    private void await() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (busy || lines.size() != seen) {
                seen = lines.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** Launches the activities and services the SDK started, as Android would; prints each activity. */
    private void launchStarted() throws ClassNotFoundException {
        ShadowApplication shadow = shadowOf(application);
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) continue;
            lines.add("{\"started\":" + JSONObject.quote(intent.getComponent().getClassName()) + "}");
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The launched activity comes to the front unless it finished at once.
            if (!activity.isFinishing()) context.setCurrentActivity(activity);
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, ++startId);
        }
    }
    // endregion
}
