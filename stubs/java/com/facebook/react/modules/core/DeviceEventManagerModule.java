/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): holds the
 * interface of the JS event emitter that native modules send events through.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /**
     * The JS event emitter, got through ReactApplicationContext.getJSModule.
     */
    public interface RCTDeviceEventEmitter {

        /**
         * Sends the event to the JS listeners of eventName.
         */
        void emit(String eventName, Object data);
    }
}
