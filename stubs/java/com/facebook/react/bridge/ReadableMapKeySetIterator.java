/*
 * Stand-in for React Native's bridge (its Android library can't run on this JVM): walks the keys
 * of a map.
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
