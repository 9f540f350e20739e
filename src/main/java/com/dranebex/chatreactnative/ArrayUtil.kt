package com.dranebex.chatreactnative

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray

/** Between React Native's arrays and Kotlin's. */
object ArrayUtil {
    /** The array's items as Kotlin values (maps, lists, strings, doubles, booleans, nulls); none for null. */
    fun toArray(readableArray: ReadableArray?): Array<Any?> =
        readableArray?.toArrayList()?.toTypedArray() ?: emptyArray()

    /** An array that RN's bridge carries: each item a bridge value (nested arrays become arrays). */
    fun toWritableArray(array: Array<out Any?>): WritableArray = Arguments.createArray().apply {
        array.forEach { item ->
            when (item) {
                // Int is matched before Number so whole ints keep their integer type. Other
                // numbers, such as Long or Float, are sent as doubles, and any unknown type is
                // sent as its text.
                null -> pushNull()
                is Boolean -> pushBoolean(item)
                is Int -> pushInt(item)
                is Number -> pushDouble(item.toDouble())
                is String -> pushString(item)
                is ReadableMap -> pushMap(item)
                is ReadableArray -> pushArray(item)
                is Array<*> -> pushArray(toWritableArray(item))
                else -> pushString(item.toString())
            }
        }
    }
}
