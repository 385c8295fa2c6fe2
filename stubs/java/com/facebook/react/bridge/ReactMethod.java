/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): marks the module
 * methods that JS may call. Kept at run time, since the host finds them by reflection.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
