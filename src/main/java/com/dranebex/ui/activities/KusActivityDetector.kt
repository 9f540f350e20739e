package com.dranebex.ui.activities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.providers.KusChatProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps the unread count behind the badge current while the activity is shown: fetched on resume,
 * then again at each poller interval until pause.
 */
internal class KusActivityDetector(private val chatProvider: KusChatProvider) : LifecycleEventObserver {
    private var refresh: Job? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // One job is launched per resume. The previous job was cancelled at pause, which
            // always comes before the next resume.
            Lifecycle.Event.ON_RESUME -> refresh = source.lifecycleScope.launch {
                while (isActive) {
                    // The result is not read here.
                    chatProvider.fetchUnreadCount()
                    // The interval is the fixed default, whatever the poller config holds.
                    delay(PollerConfigProvider.DEFAULT_REFRESH_INTERVAL)
                }
            }
            Lifecycle.Event.ON_PAUSE -> refresh?.cancel()
            else -> {}
        }
    }
}
