package com.dranebex.ui.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Polls for each registered owner, at the interval it gives, until unregistered. */
internal class KusChatPoller {
    private val jobs = mutableMapOf<Any, Job>()

    fun register(owner: Any, scope: CoroutineScope, interval: () -> Long, poll: suspend () -> Unit) {
        // Registering an owner again cancels its earlier job first, so each owner has at most one
        // polling loop.
        unregister(owner)
        jobs[owner] = scope.launch {
            while (isActive) {
                // The interval is read before every wait, so a changed value applies from the next
                // round.
                delay(interval())
                poll()
            }
        }
    }

    fun unregister(owner: Any) {
        jobs.remove(owner)?.cancel()
    }
}
