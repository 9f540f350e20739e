package com.dranebex.core.models

/**
 * The outcome of an SDK call.
 */
sealed class KusResult<out T> {
    data class Success<out T>(val data: T) : KusResult<T>()
    data class Error(val exception: Exception) : KusResult<Nothing>()
    /**
     * Loading has neither data nor exception; dataOrNull is null for it, as for Error.
     */
    object Loading : KusResult<Nothing>()

    /** The data of a Success, else null. */
    @get:JvmName("dataOrNullValue")
    val dataOrNull: T?
        get() = (this as? Success)?.data

    /** The function form of [dataOrNull]; the property's getter takes another JVM name so the two don't clash. */
    fun getDataOrNull(): T? = dataOrNull
}
