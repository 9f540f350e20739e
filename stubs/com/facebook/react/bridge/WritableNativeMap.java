package com.facebook.react.bridge;

/**
 * Stand-in for React Native's native-backed map, whose native library the JVM lacks: what
 * Arguments.createMap() hands out here is a JavaOnlyMap. Tests and examples only.
 */
public class WritableNativeMap extends JavaOnlyMap {
}
