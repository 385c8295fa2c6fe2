/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): makes the maps
 * and arrays that native code hands to JS.
 */
package com.facebook.react.bridge;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }
}
