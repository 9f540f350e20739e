package com.dranebex.ui

import com.dranebex.core.DranebexCore
import com.dranebex.core.providers.KusChatProvider

/** Hands the screens what they are built with. */
internal object KusUiServiceLocator {
    fun chatProvider(): KusChatProvider = DranebexCore.getInstance().kusChatProvider()
}
