/*
 * Renders a satisfaction form's follow-up questions in one shared layout, with one item view per
 * question type. The base bind sets the prompt, clears the option views and hides the text field,
 * and the subclass then adds its own answer widgets. The enabled state is applied last, so a
 * locked form also disables the widgets just added. Each widget reports edits, keyed by question
 * id, through its type's listener.
 */
package com.dranebex.ui.ui.chat.csat.itemview

import android.widget.CheckBox
import android.widget.RadioButton
import androidx.core.widget.doAfterTextChanged
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusItemCsatQuestionBinding
import com.dranebex.ui.ui.chat.csat.KusCsatQuestionItem
import com.dranebex.ui.ui.chat.itemview.KusBindingItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal interface KusCsatTextQuestionListener {
    fun onTextChanged(questionId: String, value: String)
}

internal interface KusCsatRadioQuestionListener {
    /**
     * In this file value and rawValue are both the option's text.
     */
    fun onOptionSelected(questionId: String, value: String, rawValue: String?)
}

internal interface KusCsatCheckboxQuestionListener {
    fun onOptionSelected(questionId: String, value: String, rawValue: String?, isChecked: Boolean)
}

/** A question: its prompt, then a text field or its options; read only when locked. */
internal abstract class KusCsatQuestionItemView<M : KusCsatQuestionItem>(modelClass: Class<M>, type: Int, private val isLocked: Boolean) :
    KusBindingItemView<M, KusItemCsatQuestionBinding>(modelClass, type, KusItemCsatQuestionBinding::inflate) {
    override fun KusItemCsatQuestionBinding.bind(model: M) {
        prompt.text = model.question.prompt
        // Rows are recycled, so options left over from an earlier question are removed first.
        options.removeAllViews()
        answer.remove()
        bindAnswer(model)
        // Runs after bindAnswer so that the option views it added are covered too.
        answer.isEnabled = !isLocked
        for (index in 0 until options.childCount) options.getChildAt(index).isEnabled = !isLocked
    }

    abstract fun KusItemCsatQuestionBinding.bindAnswer(model: M)

    /**
     * The same question id means the same row, so a changed answer rebinds the row in place.
     */
    override fun areItemsTheSame(oldItem: M, newItem: M) = oldItem.question.id == newItem.question.id
}

internal class KusCsatTextQuestionItemView(private val listener: KusCsatTextQuestionListener, isLocked: Boolean) :
    KusCsatQuestionItemView<KusCsatQuestionItem.Text>(KusCsatQuestionItem.Text::class.java, R.id.kus_item_csat_text_type, isLocked) {
    override fun KusItemCsatQuestionBinding.bindAnswer(model: KusCsatQuestionItem.Text) {
        answer.show()
        val given = model.values.firstOrNull().orEmpty()
        // Setting the text only when it differs avoids rewriting the field, and moving its cursor,
        // while the user is typing.
        if (answer.text.toString() != given) answer.setText(given)
        answer.doAfterTextChanged { listener.onTextChanged(model.question.id, it.toString()) }
    }
}

internal class KusCsatRadioQuestionItemView(private val listener: KusCsatRadioQuestionListener, isLocked: Boolean) :
    KusCsatQuestionItemView<KusCsatQuestionItem.Radio>(KusCsatQuestionItem.Radio::class.java, R.id.kus_item_csat_radio_type, isLocked) {
    override fun KusItemCsatQuestionBinding.bindAnswer(model: KusCsatQuestionItem.Radio) {
        model.question.options.orEmpty().forEach { option ->
            options.addView(RadioButton(root.context).apply {
                text = option
                // Checked when the option text is among the stored values, which matches because
                // the text is what the listener stores.
                isChecked = option in model.values
                setOnClickListener { listener.onOptionSelected(model.question.id, option, option) }
            })
        }
    }
}

internal class KusCsatCheckboxQuestionItemView(private val listener: KusCsatCheckboxQuestionListener, isLocked: Boolean) :
    KusCsatQuestionItemView<KusCsatQuestionItem.Checkbox>(KusCsatQuestionItem.Checkbox::class.java, R.id.kus_item_csat_checkbox_type, isLocked) {
    override fun KusItemCsatQuestionBinding.bindAnswer(model: KusCsatQuestionItem.Checkbox) {
        model.question.options.orEmpty().forEach { option ->
            options.addView(CheckBox(root.context).apply {
                text = option
                isChecked = option in model.values
                // By the time the click listener runs, the box has already toggled, so isChecked
                // is its new state.
                setOnClickListener { listener.onOptionSelected(model.question.id, option, option, isChecked) }
            })
        }
    }
}
