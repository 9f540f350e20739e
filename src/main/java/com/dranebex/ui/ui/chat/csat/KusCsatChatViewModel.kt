/*
 * Holds the answers to a satisfaction form's follow-up questions as a map from question id to
 * values, seeded from any earlier response. Each change to the map rebuilds the typed question
 * items and the submit state. Item views report edits through the on-methods, each of which
 * replaces one question's values. submitFeedback posts the earlier rating with all answers and
 * hands the result, success or error, to the screen as an event. A factory and navigation
 * arguments carry the survey into the sheet.
 */
package com.dranebex.ui.ui.chat.csat

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCsatAnswer
import com.dranebex.core.models.chat.KusCsatQuestion
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.model.KusEvent
import kotlinx.coroutines.launch

/** A follow-up question with the answer given so far; its class picks its item view. */
internal sealed class KusCsatQuestionItem {
    abstract val question: KusCsatQuestion
    /**
     * The stored values: at most one for text and radio questions, any number for checkboxes.
     */
    abstract val values: List<String>

    data class Text(override val question: KusCsatQuestion, override val values: List<String>) : KusCsatQuestionItem()
    data class Radio(override val question: KusCsatQuestion, override val values: List<String>) : KusCsatQuestionItem()
    data class Checkbox(override val question: KusCsatQuestion, override val values: List<String>) : KusCsatQuestionItem()
}

/**
 * The follow-up questions of a satisfaction form and the answers given; submit is disabled until
 * every question has an answer.
 */
internal class KusCsatChatViewModel(private val csat: KusSatisfaction, private val chatProvider: KusChatProvider) : ViewModel() {
    /**
     * Seeded from the earlier response, so its answers show and count toward enabling submit.
     */
    private val answers = MutableLiveData(
        csat.satisfactionResponse?.answers.orEmpty().associate { it.questionId to it.values }
    )

    val questions: LiveData<List<KusCsatQuestionItem>> = answers.map { given ->
        csat.satisfactionForm?.questions.orEmpty().map { question ->
            val values = given[question.id].orEmpty()
            // Any type other than "radio" or "checkbox" is shown as a text question.
            when (question.type) {
                "radio" -> KusCsatQuestionItem.Radio(question, values)
                "checkbox" -> KusCsatQuestionItem.Checkbox(question, values)
                else -> KusCsatQuestionItem.Text(question, values)
            }
        }
    }

    /**
     * For example, two questions with only one answered give true; a form without questions gives
     * false.
     */
    val submitDisabled: LiveData<Boolean> = answers.map { given ->
        csat.satisfactionForm?.questions.orEmpty().any { given[it.id].isNullOrEmpty() }
    }

    private val _feedbackSubmittedEvent = MutableLiveData<KusEvent<KusResult<KusSatisfaction>>>()
    val feedbackSubmittedEvent: LiveData<KusEvent<KusResult<KusSatisfaction>>> = _feedbackSubmittedEvent

    private fun answer(questionId: String, values: List<String>) {
        // Replaces only this question's values and leaves the others as they are.
        answers.value = answers.value.orEmpty() + (questionId to values)
    }

    /**
     * The text is trimmed, and blank text stores an empty list, which counts as unanswered.
     */
    fun onTextChanged(questionId: String, value: String) = answer(questionId, listOfNotNull(value.trim().ifEmpty { null }))

    /**
     * A radio answer replaces any earlier one, storing rawValue in preference to the label.
     */
    fun onRadioSelected(questionId: String, value: String, rawValue: String?) = answer(questionId, listOf(rawValue ?: value))

    fun onCheckboxSelected(questionId: String, value: String, rawValue: String?, isChecked: Boolean) {
        // Removing the value first and then adding it back only when checked keeps each value at
        // most once. For example, ["a"] with "b" checked gives ["a","b"], and then unchecking "a"
        // gives ["b"].
        val current = answers.value?.get(questionId).orEmpty() - (rawValue ?: value)
        answer(questionId, if (isChecked) current + (rawValue ?: value) else current)
    }

    fun submitFeedback() {
        // Keeps the rating already given; questions left empty are still sent as empty lists.
        val body = KusSatisfactionNetworkPostBody(
            csat.satisfactionResponse?.rating,
            answers.value.orEmpty().map { (questionId, values) -> KusCsatAnswer(questionId, values) }
        )
        viewModelScope.launch {
            // Both success and failure reach the screen.
            _feedbackSubmittedEvent.value = KusEvent(chatProvider.submitSatisfactionForm(csat.id, body, csat.conversationId))
        }
    }
}

internal class KusSatisfactionChatViewModelFactory(
    private val csat: KusSatisfaction,
    private val chatProvider: KusChatProvider,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = KusCsatChatViewModel(csat, chatProvider) as T
}

/** The satisfaction sheet's arguments: the survey, and whether it can no longer change. */
data class KusCsatResponseBottomSheetArgs(val csat: KusSatisfaction, val isLocked: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): KusCsatResponseBottomSheetArgs {
            // Lets the bundle resolve the KusSatisfaction class when reading the serialized
            // survey.
            bundle.setClassLoader(KusCsatResponseBottomSheetArgs::class.java.classLoader)
            // A missing "isLocked" reads as false.
            return KusCsatResponseBottomSheetArgs(bundle.getSerializable("csat") as KusSatisfaction, bundle.getBoolean("isLocked"))
        }
    }
}
