/*
 * Runs the UI library the way a host app would, then renders its main screen to a PNG under
 * `target`. The server's settings, knowledge base and a conversation holding an agent reply are
 * prepared before the activity starts, so its first screen shows them. `Dranebex.init` must come
 * before `DranebexCore.getInstance`. Robolectric builds `KusMainActivity`, and the main looper is
 * drained repeatedly so the activity's work can finish before the decor view is drawn.
 */
package com.dranebex.examples

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.KnowledgeBase
import com.dranebex.stubs.addAgentMessage
import com.dranebex.ui.Dranebex
import com.dranebex.ui.activities.KusMainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The host app's part: the stand-in server configured (a small knowledge base, a conversation with
 * an agent's reply), Dranebex.init with its address, and
 * KusMainActivity opened with an Intent; once it settles, a picture of the screen is saved.
 * Arguments: the widget type (as the settings give it; DISABLED turns chat off), then extras as
 * key=value (widget_type, openConversationWithId, openArticleWithId, openCategoryWithId).
 */
object HostAppExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    fun run(args: List<String>) {
        DranebexServer().use { server ->
            val widgetType = args.firstOrNull() ?: "CHAT_HISTORY"
            // `DISABLED` is not sent as a widget type; the settings keep `CHAT_HISTORY` and set
            // `enabled` to false.
            server.chatSettings["widgetType"] = widgetType.takeIf { it != "DISABLED" } ?: "CHAT_HISTORY"
            server.chatSettings["enabled"] = widgetType != "DISABLED"
            server.chatSettings.putAll(mapOf("kbId" to "help-center", "teamName" to "Support", "greetingMessage" to "Hi! Ask us anything."))
            server.knowledgeBases["help-center"] = KnowledgeBase(
                "help",
                categories = listOf(
                    mapOf("id" to "root", "parentId" to null, "name" to "Help center", "locale" to "en"),
                    mapOf("id" to "orders", "parentId" to "root", "name" to "Orders", "description" to "Tracking and returns", "locale" to "en"),
                ),
                articles = listOf(mapOf("id" to "track", "categoryId" to "orders", "title" to "Track an order",
                    "slug" to "track", "hash" to "1a", "locale" to "en", "isFeatured" to true)),
            )
            Dranebex.init(RuntimeEnvironment.getApplication(), "example-api-key", DranebexOptions(server.baseUrl))
            val chat = DranebexCore.getInstance().kusChatProvider()
            runBlocking {
                // The conversation starts with one customer message, and `!!` stops the example if
                // creation failed.
                val conversation = chat.createConversation("My order", listOf("Where is my order?"), emptyList()).dataOrNull!!.first
                server.addAgentMessage(conversation.id, "It ships today.")
            }

            val intent = Intent(RuntimeEnvironment.getApplication(), KusMainActivity::class.java)
            // Each extra after the first argument is split at its first `=`, e.g.
            // `openArticleWithId=track` adds the string extra `openArticleWithId` with the value
            // `track`.
            args.drop(1).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
            // `setup` moves the activity through create, start and resume.
            val activity = Robolectric.buildActivity(KusMainActivity::class.java, intent).setup().get()
            // A hundred rounds of sleeping 20 ms and draining the main looper give queued work
            // about two seconds to finish.
            repeat(100) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }

            val root = activity.window.decorView
            // The bitmap takes the decor view's laid-out size.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The file name uses the raw first argument, e.g. `host-app-DISABLED.png`.
            val file = File("target/host-app-$widgetType.png").absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen saved to $file")
        }
    }
}
