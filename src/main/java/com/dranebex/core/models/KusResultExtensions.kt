package com.dranebex.core.models

/** The function form of [KusResult.dataOrNull]; a member of this name would clash with its getter. */
fun <T> KusResult<T>.getDataOrNull(): T? = dataOrNull
