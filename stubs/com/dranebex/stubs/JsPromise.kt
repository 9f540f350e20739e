package com.dranebex.stubs

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the JavaScript side of a React Native promise: keeps what it was settled with and
 * says when a resolved value is one that RN's bridge can't carry to JS (only null, Boolean, a
 * number, String, WritableMap and WritableArray cross it).
 */
class JsPromise(private val print: Boolean = false) : Promise {
    private val settled = CountDownLatch(1)
    var value: Any? = null
        private set
    var rejectionCode: String? = null
        private set

    private var fault: String? = null

    /** Waits for the promise to settle; true when it was resolved with a value the bridge carries. */
    fun await(): Boolean {
        check(settled.await(10, TimeUnit.SECONDS)) { "promise not settled" }
        fault?.let { throw AssertionError(it) }
        return rejectionCode == null
    }

    override fun resolve(value: Any?) {
        if (value != null && value !is Boolean && value !is Number && value !is String &&
            value !is WritableMap && value !is WritableArray
        ) {
            fault = "RN's bridge can't carry a ${value::class.java.name} to JS"
        }
        this.value = value
        if (print) println("  resolved: ${fault ?: value}")
        settled.countDown()
    }

    private fun rejected(code: String?, message: String?) {
        // A missing code is recorded as E_UNKNOWN here. React Native's own PromiseImpl falls back
        // to EUNSPECIFIED.
        rejectionCode = code ?: "E_UNKNOWN"
        if (print) println("  rejected: $code $message")
        settled.countDown()
    }

    override fun reject(code: String, message: String?) = rejected(code, message)
    override fun reject(code: String, throwable: Throwable?) = rejected(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = rejected(code, message)
    override fun reject(throwable: Throwable) = rejected(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = rejected(null, throwable.message)
    override fun reject(code: String, userInfo: WritableMap) = rejected(code, null)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, throwable?.message)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = rejected(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, message)
    override fun reject(message: String) = rejected(null, message)
}
