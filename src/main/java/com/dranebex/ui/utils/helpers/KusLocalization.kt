package com.dranebex.ui.utils.helpers

import android.content.Context
import java.util.Locale

/** The locale of the UI and of the knowledge base: the device's, as last applied by setLocale. */
internal object KusLocalization {
    /**
     * Taken at first access; later changes to the default apply only after setLocale.
     */
    var kbLocale: Locale = Locale.getDefault()
        private set

    fun setLocale(context: Context) {
        kbLocale = Locale.getDefault()
        val configuration = context.resources.configuration
        // Only the first configured locale is compared, and the configuration is updated only when
        // it differs.
        if (configuration.locales[0] != kbLocale) {
            configuration.setLocale(kbLocale)
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }
    }
}
