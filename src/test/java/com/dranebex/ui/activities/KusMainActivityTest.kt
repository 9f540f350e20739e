package com.dranebex.ui.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KusMainActivityTest {
    private val server = DranebexServer()

    @After
    fun stop() = server.close()

    private fun launch(apiKey: String = "key", extras: Intent.() -> Unit = {}): KusMainActivity {
        Dranebex.init(RuntimeEnvironment.getApplication(), apiKey, DranebexOptions(server.baseUrl))
        val intent = Intent(RuntimeEnvironment.getApplication(), KusMainActivity::class.java).apply(extras)
        val activity = Robolectric.buildActivity(KusMainActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 5000
        while (activity.supportFragmentManager.fragments.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun KusMainActivity.message() = findViewById<TextView>(R.id.message)!!.text.toString()

    @Test
    fun aMissingApiKeyShowsTheErrorScreenWithTheProperty() {
        val activity = launch(apiKey = "")
        assertEquals("Chat can't start: apiKey is missing.", activity.message())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
    }

    @Test
    fun disabledChatShowsTheDisabledScreen() {
        server.chatSettings["enabled"] = false
        val activity = launch()
        assertEquals(activity.getString(R.string.kus_chat_disabled), activity.message())
    }
}
