package com.facebook.react.bridge;

/**
 * Stand-in for React Native's native-backed array, whose native library the JVM lacks: what
 * Arguments.createArray() hands out here is a JavaOnlyArray. Tests and examples only.
 */
public class WritableNativeArray extends JavaOnlyArray {
}
