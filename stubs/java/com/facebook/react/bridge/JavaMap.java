/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): the one map it
 * has, over a Java LinkedHashMap. Values are null, String, Boolean, Number, ReadableMap or
 * ReadableArray; toString() gives the JSON text of the map, keys in insertion order.
 */
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public JavaMap() {
    }

    /**
     * @param values the entries, each value one of the kinds this map holds
     */
    public JavaMap(Map<String, ?> values) {
        this.values.putAll(values);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(values.get(name));
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.put(entry.getKey(), toJson(entry.getValue()));
        }
        return json;
    }

    /**
     * @return the value as org.json holds it: nested maps and arrays as JSON, null as JSONObject.NULL
     */
    static Object toJson(Object value) throws JSONException {
        if (value instanceof JavaMap) return ((JavaMap) value).toJson();
        if (value instanceof JavaArray) return ((JavaArray) value).toJson();
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Only a NaN or infinite number gets here: JSON has no text for it.
            throw new IllegalStateException(e);
        }
    }
}
