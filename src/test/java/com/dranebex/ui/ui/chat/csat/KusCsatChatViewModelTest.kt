/*
 * Tests the satisfaction form view model: a text, a radio and a checkbox question become three
 * question items of matching types, and submitting stays disabled until each has a non-blank
 * answer. Answers are changed one at a time, and after each change submitDisabled is read again.
 * The form is tied to conversation "c-404", which was never created on the stub, and the submit is
 * expected to come back as an Error event.
 */
package com.dranebex.ui.ui.chat.csat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.models.chat.KusCsatQuestion
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.stubs.DranebexServer
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.await
import com.dranebex.ui.init
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusCsatChatViewModelTest {
    @Test
    fun submitWaitsForEveryAnswerAndAFailureComesBack() {
        val server = DranebexServer()
        init(server)
        val form = KusCsatForm("f", "Rate us", listOf(
            KusCsatQuestion("why", "text", "Why?"),
            KusCsatQuestion("best", "radio", "Best part?", listOf("Speed", "Tone")),
            KusCsatQuestion("more", "checkbox", "What else?", listOf("Docs", "Chat")),
        ))
        // The view model gets the form through a satisfaction object for conversation "c-404".
        val viewModel = KusSatisfactionChatViewModelFactory(KusSatisfaction("s-c-404", null, null, form, "c-404", null),
            KusUiServiceLocator.chatProvider()).create(KusCsatChatViewModel::class.java)
        assertEquals(listOf("Text", "Radio", "Checkbox"), viewModel.questions.await().map { it.javaClass.simpleName })
        assertEquals(true, viewModel.submitDisabled.await())
        viewModel.onTextChanged("why", "  Fast ")
        viewModel.onRadioSelected("best", "Tone", null)
        viewModel.onCheckboxSelected("more", "Docs", "docs", true)
        assertEquals(false, viewModel.submitDisabled.await())
        viewModel.onCheckboxSelected("more", "Docs", "docs", false)
        // Unchecking the only checked box leaves that question unanswered again.
        assertEquals(true, viewModel.submitDisabled.await())
        viewModel.onCheckboxSelected("more", "Chat", null, true)
        viewModel.onTextChanged("why", "   ")
        // A text answer made only of spaces counts as unanswered.
        assertEquals(true, viewModel.submitDisabled.await())
        viewModel.onTextChanged("why", "Fast")
        // Each question now holds exactly its one answer, in question order.
        assertEquals(listOf(listOf("Fast"), listOf("Tone"), listOf("Chat")), viewModel.questions.await().map { it.values })

        viewModel.submitFeedback()
        assertTrue(viewModel.feedbackSubmittedEvent.await().getContentIfNotHandled() is KusResult.Error)
        server.close()
    }
}
