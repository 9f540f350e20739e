package com.dranebex.ui

import android.content.Intent
import androidx.lifecycle.LiveData
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.ui.activities.KusMainActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper, its clock going with real time, until condition holds. */
fun settle(condition: () -> Boolean = { false }, millis: Long = 5000) {
    // The limit is wall-clock time, and the looper is idled in 10 ms steps so delayed posts run as
    // time passes.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        if (condition()) return
        // Sleeping gives background work, such as server calls, time to finish between checks.
        Thread.sleep(10)
    }
    // The looper is idled once more whether or not the condition held.
    ShadowLooper.idleMainLooper()
}

fun <T> LiveData<T>.await(condition: (T) -> Boolean = { true }): T {
    var last: T? = null
    // The observer is never removed, so it stays attached for the rest of the test.
    observeForever { last = it }
    settle({ last?.let(condition) == true })
    // If the condition never held within the wait, the test fails and shows the last value seen.
    assertTrue("no value for $this: $last", last?.let(condition) == true)
    return last!!
}

fun init(server: DranebexServer, apiKey: String = "key", options: DranebexOptions = DranebexOptions(server.baseUrl)): DranebexCore {
    Dranebex.init(RuntimeEnvironment.getApplication(), apiKey, options)
    return DranebexCore.getInstance()
}

/**
 * This is set by launchMainActivity. Calling deliverNewIntent before it throws
 * UninitializedPropertyAccessException.
 */
private lateinit var mainActivity: ActivityController<KusMainActivity>

private fun mainIntent(extras: Map<String, String>) = Intent(RuntimeEnvironment.getApplication(), KusMainActivity::class.java)
    .apply { extras.forEach { (key, value) -> putExtra(key, value) } }

/** KusMainActivity opened as a host app opens it, once it has shown a screen. */
fun launchMainActivity(extras: Map<String, String> = emptyMap()): KusMainActivity {
    mainActivity = Robolectric.buildActivity(KusMainActivity::class.java, mainIntent(extras)).setup()
    val activity = mainActivity.get()
    // Wait until some fragment is shown, then let 300 ms more run so its first loads can land.
    settle({ activity.supportFragmentManager.fragments.isNotEmpty() })
    settle(millis = 300)
    return activity
}

/**
 * A new Intent for the KusMainActivity launched last, as a notification's tap delivers one while it
 * is open: Android pauses the activity before onNewIntent and resumes it after.
 */
fun deliverNewIntent(extras: Map<String, String>) {
    mainActivity.pause().newIntent(mainIntent(extras)).resume()
    settle(millis = 300)
}
