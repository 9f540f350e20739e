package com.dranebex.core.listeners

/**
 * The interval, in milliseconds, at which the chat poller fetches new messages; the server sets it
 * through a response header.
 */
class PollerConfigProvider {
    /**
     * Volatile so an interval written on one thread is seen by readers on others.
     */
    @Volatile
    var refreshInterval: Long = DEFAULT_REFRESH_INTERVAL
        private set

    fun updateRefreshInterval(interval: Long) {
        refreshInterval = interval
    }

    companion object {
        /**
         * Five seconds until the server sends an interval.
         */
        const val DEFAULT_REFRESH_INTERVAL = 5000L
    }
}
