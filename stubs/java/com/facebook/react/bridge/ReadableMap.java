/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a JS object as
 * native code reads it. toString() gives its JSON text.
 */
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    ReadableType getType(String name);

    /**
     * @return the string, or null when the key is missing or null
     */
    String getString(String name);

    int getInt(String name);

    boolean getBoolean(String name);

    /**
     * @return the map, or null when the key is missing or null
     */
    ReadableMap getMap(String name);

    /**
     * @return the array, or null when the key is missing or null
     */
    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
