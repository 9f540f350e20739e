package com.dranebex.core.utils.helpers

import android.content.Context

/**
 * What the SDK keeps across starts.
 */
class KusSharedPreferences(context: Context) {
    /**
     * The file name and keys must stay the same, or values stored earlier can no longer be read.
     */
    private val preferences = context.getSharedPreferences("dranebex_preferences", Context.MODE_PRIVATE)

    /**
     * Writes use apply(), so the value is visible in memory at once and reaches disk later.
     * Setting null removes the key.
     */
    var trackingToken: String?
        get() = preferences.getString("tracking_token", null)
        set(value) = preferences.edit().putString("tracking_token", value).apply()

    var customerId: String?
        get() = preferences.getString("customer_id", null)
        set(value) = preferences.edit().putString("customer_id", value).apply()

    var newDeviceToken: String?
        get() = preferences.getString("device_token", null)
        set(value) = preferences.edit().putString("device_token", value).apply()
}
