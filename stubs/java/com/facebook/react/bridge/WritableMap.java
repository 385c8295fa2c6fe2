/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a JS object that
 * native code builds to hand to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
