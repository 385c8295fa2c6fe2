/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): the JS type of a
 * value in a map or array.
 */
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array;

    /**
     * @return the JS type of a value held by {@link JavaMap} or {@link JavaArray}
     */
    static ReadableType of(Object value) {
        if (value == null) return Null;
        if (value instanceof java.lang.Boolean) return Boolean;
        if (value instanceof java.lang.Number) return Number;
        if (value instanceof ReadableMap) return Map;
        if (value instanceof ReadableArray) return Array;
        return String;
    }
}
