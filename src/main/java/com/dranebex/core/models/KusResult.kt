package com.dranebex.core.models

/**
 * The outcome of an SDK call.
 */
sealed class KusResult<out T> {
    data class Success<out T>(val data: T) : KusResult<T>()
    data class Error(val exception: Exception) : KusResult<Nothing>()
    object Loading : KusResult<Nothing>()

    /** The data of a Success, else null. */
    val dataOrNull: T?
        get() = (this as? Success)?.data
}
