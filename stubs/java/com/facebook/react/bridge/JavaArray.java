/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): the one array it
 * has, over a Java ArrayList. Elements are of the kinds {@link JavaMap} holds; toString() gives
 * the JSON text of the array.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class JavaArray implements WritableArray {

    private final List<Object> values = new ArrayList<>();

    public JavaArray() {
    }

    /**
     * @param values the elements, each one of the kinds this array holds
     */
    public JavaArray(List<?> values) {
        this.values.addAll(values);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : values) {
            json.put(JavaMap.toJson(value));
        }
        return json;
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
