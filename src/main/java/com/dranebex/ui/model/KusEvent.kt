package com.dranebex.ui.model

import androidx.lifecycle.Observer

/** A value to be handled once, e.g. a navigation or a toast, though LiveData replays it. */
class KusEvent<out T>(private val content: T) {
    private var handled = false

    /**
     * The first caller gets the content and every later caller gets null, so an event serves only
     * one observer.
     */
    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

/** Observes events, handing each one's content over once. */
class KusEventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<KusEvent<T>> {
    override fun onChanged(event: KusEvent<T>?) {
        // A null event, or one already handled, calls nothing.
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
