package com.dranebex.ui

import android.app.Application
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions

/**
 * The UI's start: initialises the core library; the host app then opens KusMainActivity.
 */
object Dranebex {
    /** The options given at init; null before it. */
    val dranebexOptions: DranebexOptions?
        get() = DranebexCore.dranebexOptions

    /**
     * Lets Java callers write Dranebex.init(...) without going through INSTANCE.
     */
    @JvmStatic
    fun init(application: Application, apiKey: String, options: DranebexOptions) {
        DranebexCore.init(application, apiKey, options)
    }
}
