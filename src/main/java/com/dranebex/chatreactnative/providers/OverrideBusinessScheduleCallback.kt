/*
 * Acts as a (KusResult<KusSchedule>) -> Unit callback: when invoked, it settles the captured
 * promise, resolving a map of the schedule's id, name and timezone on Success. Error rejects with
 * only the exception's message, not the exception itself, and any other result rejects with its
 * toString text.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule

internal class OverrideBusinessScheduleCallback(private val promise: Promise) : (KusResult<KusSchedule>) -> Unit {
    override fun invoke(result: KusResult<KusSchedule>) {
        when (result) {
            // The schedule as a writable map: the bridge carries no SDK model to JS.
            is KusResult.Success -> promise.resolve(
                Arguments.createMap().apply {
                    putString("id", result.data.id)
                    putString("name", result.data.name)
                    putString("timezone", result.data.timezone)
                }
            )
            is KusResult.Error -> promise.reject("RNDranebexChatProvider::OVERRIDE_BUSINESS_SCHEDULE_ERROR", result.exception.localizedMessage)
            else -> promise.reject("RNDranebexChatProvider::OVERRIDE_BUSINESS_SCHEDULE_ERROR", result.toString())
        }
    }
}
