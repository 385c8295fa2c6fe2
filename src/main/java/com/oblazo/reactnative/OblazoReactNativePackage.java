package com.oblazo.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The package React Native loads: it creates the module "OblazoReactNative" over the
 * application's context.
 */
public class OblazoReactNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new OblazoReactNativePluginModule(reactContext));
        return modules;
    }
}
