package com.dranebex.core.utils.log

import android.util.Log

/** The SDK's log, on Android's log under one tag. */
object KusLog {
    /**
     * Every SDK message uses this tag, so one logcat filter shows them all.
     */
    private const val TAG = "Dranebex"

    fun kusLogError(message: String, throwable: Throwable? = null) {
        // A null throwable logs the message alone.
        Log.e(TAG, message, throwable)
    }

    fun kusLogInfo(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun kusLogDebug(message: String) {
        Log.d(TAG, message)
    }
}
