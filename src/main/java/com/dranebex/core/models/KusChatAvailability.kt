package com.dranebex.core.models

import java.time.ZoneId
import java.time.ZonedDateTime

/** Whether chat is open now: online, offline (outside the business schedule) or disabled. */
enum class KusChatAvailability { KUS_ONLINE, KUS_OFFLINE, KUS_DISABLED }

/**
 * A business schedule: the hours of each day (ISO day of week, 1 is Monday) in its time zone.
 */
data class KusSchedule(
    val id: String,
    val name: String? = null,
    val timezone: String? = null,
    val hours: List<KusScheduleHours> = emptyList(),
) {
    fun isOpen(now: ZonedDateTime = ZonedDateTime.now()): Boolean {
        // A null timezone uses the device's zone; an unknown zone id makes ZoneId.of throw.
        val local = now.withZoneSameInstant(timezone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault())
        // take(5) keeps "HH:mm", so 09:05:30 becomes "09:05".
        val time = local.toLocalTime().toString().take(5)
        // Zero-padded strings compare in time order. from is inclusive and to exclusive, so
        // 09:00–17:00 is open at 16:59.
        return hours.any { it.day == local.dayOfWeek.value && time >= it.from && time < it.to }
    }
}

/** Open from "HH:mm" to "HH:mm" on day. */
data class KusScheduleHours(val day: Int, val from: String, val to: String)
