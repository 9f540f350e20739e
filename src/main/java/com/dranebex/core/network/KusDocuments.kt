package com.dranebex.core.network

import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.utils.log.KusLog
import com.squareup.moshi.Moshi
import kotlin.coroutines.cancellation.CancellationException

/** Reads a document entry into its model: the attributes with the entry's id. */
internal fun <T> Moshi.fromDocument(model: KusModel?, type: Class<T>): T? {
    model ?: return null
    // The entry's id replaces any "id" inside the attributes. Attributes that are not a map give a
    // map holding only the id.
    val attributes = (model.attributes as? Map<*, *>).orEmpty() + ("id" to model.id)
    return adapter(type).fromJsonValue(attributes)
}

/** Runs a server call; any failure, an HTTP error status among them, becomes KusResult.Error. */
internal suspend fun <T> kusCall(block: suspend () -> T): KusResult<T> =
    try {
        KusResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation stops the caller instead of being reported as a
        // failed call.
        throw e
    } catch (e: Exception) {
        KusLog.kusLogError("Server call failed", e)
        KusResult.Error(e)
    }
