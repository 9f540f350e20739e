/*
 * Fills a quick-reply row by first resetting every child view, then showing an optional follow-up
 * message with avatar, then choosing the reply widgets from the template type. Four types build
 * Chip views in one chip group; they differ in which list feeds the chips, which text is shown and
 * which listener method a tap calls. The LIST type instead fills a nested RecyclerView of actions.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.dranebex.core.models.chat.KusMessageTemplateType
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusItemQuickReplyBinding
import com.dranebex.ui.model.KusQuickReply
import com.dranebex.ui.model.QuickReplyClickListener
import com.dranebex.ui.utils.extensions.hide
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusQuickReplyItemViewHolder private constructor(
  val binding: KusItemQuickReplyBinding
) : RecyclerView.ViewHolder(binding.root) {
  fun bind(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    binding.run {
      // Reset chip group and kobject actions before binding new data
      chipGroup.removeAllViews()
      rvActions.adapter = null
      // Each widget starts hidden or removed, and each type branch shows only the widgets it uses.
      hide(chipGroup)
      remove(agentAvatar)
      remove(tvMessage)
      hide(rvActions)

      // The follow-up text shows only when it is non-null and non-empty, and the avatar is shown
      // only inside this block, so there is never an avatar without text.
      data.followupText?.takeIf { it.isNotEmpty() }?.let {
        tvMessage.text = data.followupText
        show(tvMessage)
        data.user?.let { user ->
          show(agentAvatar)
          agentAvatar.setAvatarView(user.displayName, user.avatarUrl)
        }
      }
      when (data.type) {
        KusMessageTemplateType.QUICK_REPLY -> {
          showQuickReply(data, clickListener)
        }
        KusMessageTemplateType.DEFLECTION -> {
          showKbQuickReply(data, clickListener)
        }
        KusMessageTemplateType.MLL -> {
          showMLLQuickReply(data, clickListener)
        }
        KusMessageTemplateType.LIST -> {
          showKobjectActionQuickReply(data, clickListener)
        }
        KusMessageTemplateType.ANSWER_BUTTON_FEEDBACK -> {
          showAnswerFeedbackQuickReply(data, clickListener)
        }
        else -> {}
      }
    }
  }

  private fun showQuickReply(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    // Makes one chip per action, labelled with displayText; a null actions list leaves an empty,
    // visible group.
    binding.run {
      show(chipGroup)
      data.actions?.forEach { action ->
        val chip = Chip(itemView.context)
        chip.text = action.displayText
        chip.setOnClickListener {
          clickListener.chipSelected(action)
        }
        chipGroup.addView(chip)
      }
    }
  }

  private fun showKbQuickReply(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    // Same as showQuickReply, but kbChipSelected also receives the whole quick reply.
    binding.run {
      show(chipGroup)
      data.actions?.forEach { action ->
        val chip = Chip(itemView.context)
        chip.text = action.displayText
        chip.setOnClickListener {
          clickListener.kbChipSelected(action, data)
        }
        chipGroup.addView(chip)
      }
    }
  }

  private fun showMLLQuickReply(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    // Chips come from children and show displayName; a child that has its own children gets a
    // chevron close icon, and a tap on either the chip or the icon calls mllChipSelected with the
    // same arguments.
    binding.run {
      show(chipGroup)
      data.children?.forEach { action ->
        val chip = Chip(itemView.context)
        chip.text = action.displayName
        chip.setOnClickListener {
          clickListener.mllChipSelected(action, data)
        }

        if (action.children.isNullOrEmpty().not()) {
          chip.setCloseIconResource(R.drawable.ic_kus_chevron_right)
          chip.isCloseIconVisible = true
          chip.setOnCloseIconClickListener {
            clickListener.mllChipSelected(action, data)
          }
        }

        chipGroup.addView(chip)
      }
    }
  }

  private fun showAnswerFeedbackQuickReply(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    binding.run {
      // Each tap passes the action and the whole quick reply to answerFeedbackChipSelected.
      show(chipGroup)
      data.actions?.forEach { action ->
        val chip = Chip(itemView.context)
        chip.text = action.displayText

        chip.setOnClickListener {
          clickListener.answerFeedbackChipSelected(action, data)
        }
        chipGroup.addView(chip)
      }
    }
  }

  private fun showKobjectActionQuickReply(
    data: KusQuickReply,
    clickListener: QuickReplyClickListener
  ) {
    binding.rvActions.run {
      // A new adapter of KusKObjectActionItemView rows is built on each bind and fed listActions.
      show(this)
      val adapter = KusAdapter.createInstance(KusKObjectActionItemView(clickListener))
      binding.rvActions.adapter = adapter
      adapter.submitList(data.listActions)
    }
  }

  companion object {
    fun from(parent: ViewGroup): KusQuickReplyItemViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      // attachToRoot is false because the RecyclerView attaches item views itself.
      val binding = KusItemQuickReplyBinding.inflate(inflater, parent, false)
      return KusQuickReplyItemViewHolder(binding)
    }
  }
}
