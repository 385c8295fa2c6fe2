/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): the
 * application's context as native modules see it. It wraps a base Context, knows the activity in
 * front, and gives out the JS modules that the host registered (e.g. the event emitter).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /**
     * @return the activity in front, or null when there is none
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Called by the host when the activity in front changes.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * @return the JS module the host registered for this interface
     * @throws IllegalStateException when the host registered none
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            throw new IllegalStateException("No JS module registered for " + jsInterface.getName());
        }
        return jsInterface.cast(module);
    }

    /**
     * Called by the host to register the JS side of an interface.
     */
    public <T> void setJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }
}
