/*
 * Shows a bottom sheet where the user answers the satisfaction survey passed in through navigation
 * arguments, then submits or cancels. A view model, built from that survey and the core chat
 * provider, holds the questions, the answers and the submit state. The fragment only renders the
 * questions in a list and forwards each text, radio or checkbox change through three listener
 * objects. The view model is created in onCreateView so it exists before onViewCreated attaches
 * observers. After a submit, a one-time result either opens a confirmation sheet or shows an error
 * toast, and in both cases this sheet closes by navigating up.
 */
package com.dranebex.ui.ui.chat.csat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.observe
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusBottomsheetCsatResponseBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatCheckboxQuestionItemView
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatCheckboxQuestionListener
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatRadioQuestionItemView
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatRadioQuestionListener
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatTextQuestionItemView
import com.dranebex.ui.ui.chat.csat.itemview.KusCsatTextQuestionListener
import com.dranebex.ui.utils.extensions.hideKeyboard
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.extensions.showToast

/** A bottom sheet dialog for CSAT **/
internal class KusCsatResponseBottomSheet : BottomSheetDialogFragment() {
    /**
     * Carries the survey and the isLocked flag; isLocked removes the submit button and is handed
     * to every question item view.
     */
    private val safeArgs: KusCsatResponseBottomSheetArgs by navArgs()
    private lateinit var binding: KusBottomsheetCsatResponseBinding
    private lateinit var viewModel: KusCsatChatViewModel
    private lateinit var viewModelFactory: KusSatisfactionChatViewModelFactory

    override fun getTheme(): Int {
        return R.style.KusAppTheme_BottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val chatProvider = DranebexCore.getInstance().kusChatProvider()
        // ViewModelProvider returns an existing view model for this fragment if one is already
        // stored, so the factory arguments only take effect on first creation.
        viewModelFactory = KusSatisfactionChatViewModelFactory(safeArgs.csat, chatProvider)
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(KusCsatChatViewModel::class.java)
        binding = KusBottomsheetCsatResponseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter(safeArgs.isLocked)
        if (safeArgs.isLocked) {
            binding.submit.remove()
        } else {
            binding.submit.show()
        }
        // The submit button's enabled state follows submitDisabled for as long as the view
        // lifecycle lasts.
        viewModel.submitDisabled.observe(viewLifecycleOwner) { disabled ->
            binding.submit.isEnabled = !disabled
        }
        binding.submit.setOnClickListener { viewModel.submitFeedback() }
        binding.cancel.setOnClickListener { closeBottomSheet(binding.root) }
        viewModel.feedbackSubmittedEvent.observe(viewLifecycleOwner,
            KusEventObserver { result ->
                val localRoot = binding.root
                if (result is KusResult.Success) {
                    // The confirmation sheet is added to the parent fragment manager, so it is not
                    // a child of this fragment and stays up after this sheet navigates away.
                    KusCsatConfirmationBottomSheet()
                        .show(parentFragmentManager, "csat_confirmation_dialog")
                } else {
                    localRoot.context?.showToast(localRoot.resources.getString(R.string.kus_error_while_submitting_feedback))
                }
                closeBottomSheet(localRoot)
            })
    }

    private fun setupAdapter(isLocked: Boolean) {
        val adapter = KusAdapter.createInstance(
            KusCsatTextQuestionItemView(textQuestionListener, isLocked),
            KusCsatRadioQuestionItemView(radioQuestionListener, isLocked),
            KusCsatCheckboxQuestionItemView(checkboxQuestionListener, isLocked)
        )
        // Adds a vertical divider between question rows.
        binding.rvQuestions.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        binding.rvQuestions.adapter = adapter
        // Each new questions list from the view model replaces the adapter content through
        // submitList.
        viewModel.questions.observe(viewLifecycleOwner) { questions ->
            adapter.submitList(questions)
        }
    }

    override fun onStart() {
        super.onStart()
        // Forces the sheet container to wrap its content and, after the first layout pass, sets
        // the peek height to the laid-out root height, so the sheet first shows all of its
        // content.
        if (dialog != null) {
            val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
            val layoutParams = bottomSheet?.layoutParams
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The !! throws if the dialog has no view with design_bottom_sheet as its id.
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            val localRoot = binding.root
            val vto = localRoot.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Match the peek height to the laid out content once
                    localRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    bottomSheetBehavior.peekHeight = localRoot.height
                }
            })
        }
    }

    private fun closeBottomSheet(root: View) {
        // The keyboard is hidden while the view is still attached, before navigateUp dismisses the
        // sheet.
        root.hideKeyboard()
        findNavController().navigateUp()
    }

    /**
     * These listener properties are created with the fragment, before viewModel and binding are
     * set, but they only read those fields when a question view calls them.
     */
    private val textQuestionListener = object : KusCsatTextQuestionListener {
        override fun onTextChanged(questionId: String, value: String) {
            viewModel.onTextChanged(questionId, value)
        }
    }

    private val radioQuestionListener = object : KusCsatRadioQuestionListener {
        override fun onOptionSelected(questionId: String, value: String, rawValue: String?) {
            // Picking an option hides any keyboard a text question opened.
            binding.root.hideKeyboard()
            viewModel.onRadioSelected(questionId, value, rawValue)
        }
    }

    private val checkboxQuestionListener = object : KusCsatCheckboxQuestionListener {
        override fun onOptionSelected(
            questionId: String, value: String, rawValue: String?, isChecked: Boolean
        ) {
            binding.root.hideKeyboard()
            viewModel.onCheckboxSelected(questionId, value, rawValue, isChecked)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The keyboard is also hidden when the sheet goes away without closeBottomSheet.
        binding.root.hideKeyboard()
    }

}
