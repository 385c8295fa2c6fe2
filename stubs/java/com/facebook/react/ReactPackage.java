/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): what a package
 * gives the host that loads it, here only its native modules.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

    /**
     * @return the native modules that JS can call, each built over the given context
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
