package com.dranebex.core.models

/** The token that identifies this device's customer to the server. */
data class KusTrackingToken(val token: String?, val customerId: String? = null)
