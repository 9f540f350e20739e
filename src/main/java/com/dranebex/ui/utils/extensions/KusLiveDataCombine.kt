package com.dranebex.ui.utils.extensions

import androidx.lifecycle.LiveData

// The forms of combine without a receiver; each compiles to the receiver form's JVM signature, so
// they live in this file.

fun <A, B, Result> combine(first: LiveData<A>, second: LiveData<B>, combiner: (A, B) -> Result): LiveData<Result> =
    first.combine(second, combiner)

/**
 * Same as the two-source form but with five sources; the combiner receives their values in
 * argument order.
 */
fun <A, B, C, D, E, Result> combine(
    first: LiveData<A>, other1: LiveData<B>, other2: LiveData<C>, other3: LiveData<D>, other4: LiveData<E>,
    combiner: (A, B, C, D, E) -> Result
): LiveData<Result> = first.combine(other1, other2, other3, other4, combiner)
