/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): a module that JS
 * finds by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    /**
     * @return the name JS looks the module up by
     */
    String getName();
}
