/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a JS array that
 * native code builds to hand to JS.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushMap(ReadableMap map);
}
