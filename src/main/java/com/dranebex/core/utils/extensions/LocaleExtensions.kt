package com.dranebex.core.utils.extensions

import java.util.Locale

/** The language tag that the server takes: "en", or with a country "en-US". */
fun Locale.formattedLanguage(): String =
    if (country.isNullOrBlank()) language else "$language-$country"
