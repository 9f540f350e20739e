package com.dranebex.core.network.api

import com.squareup.moshi.JsonClass

/**
 * The push service's keys and access tokens for this customer, valid for ttl seconds; Moshi reads
 * it with KusPubnubAuthJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class KusPubnubAuth(
    val ttl: Double,
    val sharedKeyset: KusKeysetToken,
    val orgKeysets: List<KusKeysetToken>,
)

/** A keyset of the push service and the token that grants access to it. */
data class KusKeysetToken(val subscribeKey: String, val token: String)
