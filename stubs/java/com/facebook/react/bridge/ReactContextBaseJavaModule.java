/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): the base of a
 * native module, built over the application's React context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
