/*
 * Keeps the tracking token and the customer id as two separate preference values. getToken
 * rebuilds them into one KusTrackingToken only when a token value is stored, pairing it with
 * whatever customer id is stored.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.utils.helpers.KusSharedPreferences

/** The tracking token, kept across starts. */
class KusTrackingTokenRepository(private val sharedPreferences: KusSharedPreferences) {

    fun getToken(): KusTrackingToken? =
        sharedPreferences.trackingToken?.let { KusTrackingToken(it, sharedPreferences.customerId) }

    fun saveTrackingToken(trackingToken: KusTrackingToken) {
        sharedPreferences.trackingToken = trackingToken.token
        sharedPreferences.customerId = trackingToken.customerId
    }

    fun clear() {
        sharedPreferences.trackingToken = null
        sharedPreferences.customerId = null
    }
}
