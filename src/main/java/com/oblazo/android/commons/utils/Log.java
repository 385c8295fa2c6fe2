/*
 * Holds one level and message per instance and prints them through android.util.Log; each w or e
 * call overwrites both, and writeLog prints the latest pair, or DEBUG with "null" if none was set.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import com.oblazo.android.commons.models.Error;

/**
 * A log line of the SDK: choose its level and text, then write it, e.g.
 * {@code log.e("message").writeLog()}.
 */
public class Log {

    private final String tag;
    private int level = android.util.Log.DEBUG;
    private String message;

    /**
     * The context is not kept; only the tag is used.
     */
    public Log(String tag, Context context) {
        this.tag = tag;
    }

    public Log w(String message) {
        return level(android.util.Log.WARN, message);
    }

    public Log e(String message) {
        return level(android.util.Log.ERROR, message);
    }

    public Log e(Error error) {
        return level(android.util.Log.ERROR, String.valueOf(error));
    }

    public void writeLog() {
        android.util.Log.println(level, tag, String.valueOf(message));
    }

    private Log level(int level, String message) {
        this.level = level;
        this.message = message;
        return this;
    }
}
