/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a function that
 * JS passed to a native method.
 */
package com.facebook.react.bridge;

public interface Callback {

    /**
     * Calls the JS function with these arguments.
     */
    void invoke(Object... args);
}
