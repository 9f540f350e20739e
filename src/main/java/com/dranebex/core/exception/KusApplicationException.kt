package com.dranebex.core.exception

/**
 * An error of the SDK itself, as opposed to one of the network or the server.
 */
open class KusApplicationException(message: String) : Exception(message)

/**
 * A property that the SDK needs was not given, e.g. DranebexCore before init or a blank API key.
 */
class KusMissingPropertyException(val propertyName: String) :
    KusApplicationException("Missing property: $propertyName")
