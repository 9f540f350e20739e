/*
 * Sends prepared customer attributes to the provider's describeCustomer call and settles the
 * promise once with the outcome. It resolves with the success data or rejects with
 * DESCRIBE_CUSTOMER_ERROR, keeping the exception's message and cause when there is one.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes

internal suspend fun describeCustomerRequest(
    kusCustomerDescribeAttributes: KusCustomerDescribeAttributes,
    promise: Promise,
) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    val describeCustomerResult = chatProvider.describeCustomer(
        kusCustomerDescribeAttributes,
    )
    // The success data is resolved without conversion, so it must already be a type the bridge
    // accepts.
    when (describeCustomerResult) {
        is KusResult.Success -> promise.resolve(describeCustomerResult.data)
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::DESCRIBE_CUSTOMER_ERROR",
            describeCustomerResult.exception.localizedMessage,
            describeCustomerResult.exception
        )
        else -> promise.reject(
            "RNDranebexChatProvider::DESCRIBE_CUSTOMER_ERROR", "Unknown error"
        )
    }
}
