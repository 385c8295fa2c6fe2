/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a JS array as
 * native code reads it. toString() gives its JSON text.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);

    int getInt(int index);

    ReadableMap getMap(int index);
}
