package com.dranebex.ui.ui.chat

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.ui.R

/**
 * Typed navigation actions out of the chat screen; the constructor is private, so instances come
 * only from the companion functions.
 */
class KusChatFragmentDirections private constructor() {
  /**
   * Arguments go through KusChatFragmentArgs.toBundle, so they use the same keys the chat screen
   * reads back.
   */
  private data class ActionOpenNewConversation(val args: KusChatFragmentArgs) : NavDirections {
    override fun getActionId(): Int = R.id.action_open_new_conversation

    override fun getArguments(): Bundle = args.toBundle()
  }

  /**
   * Being data classes, two directions with the same arguments are equal.
   */
  private data class ActionShowLargeImageviewer(val conversationId: String, val imageUrl: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_show_large_imageviewer

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("conversationId", this.conversationId)
      result.putString("imageUrl", this.imageUrl)
      return result
    }
  }

  private data class ShowMLLBottomSheet(val action: KusMLLChild) : NavDirections {
    override fun getActionId(): Int = R.id.show_mll_bottom_sheet

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Put as Serializable: KusMLLChild must stay Serializable for this to compile.
      result.putSerializable("action", this.action)
      return result
    }
  }

  private data class ShowEndChatBottomSheet(val conversationId: String) : NavDirections {
    override fun getActionId(): Int = R.id.show_end_chat_bottom_sheet

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("conversationId", this.conversationId)
      return result
    }
  }

  /**
   * Only articleId is required. The other three may be null, and a reader's getString then returns
   * null for them.
   */
  private data class ShowKbArticle(
    val articleId: String,
    val knowledgeBaseId: String?,
    val articleUrl: String?,
    val embeddedHtml: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.show_kb_article

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("articleId", this.articleId)
      result.putString("knowledgeBaseId", this.knowledgeBaseId)
      result.putString("articleUrl", this.articleUrl)
      result.putString("embeddedHtml", this.embeddedHtml)
      return result
    }
  }

  private data class ShowCsatResponseBottomSheet(val csat: KusSatisfaction, val isLocked: Boolean) : NavDirections {
    override fun getActionId(): Int = R.id.show_csat_response_bottom_sheet

    override fun getArguments(): Bundle {
      val result = Bundle()
      // KusSatisfaction must stay Serializable for this call to compile.
      result.putSerializable("csat", this.csat)
      result.putBoolean("isLocked", this.isLocked)
      return result
    }
  }

  companion object {
    /**
     * Despite the name, this takes a conversationId; passing null opens the chat screen on a new
     * conversation.
     */
    fun actionOpenNewConversation(
      conversationId: String?,
      conversationTitle: String?,
      defaultMessage: String?,
      describeAttributes: HashMap<String, String>?
    ): NavDirections =
      ActionOpenNewConversation(KusChatFragmentArgs(conversationId, conversationTitle, defaultMessage, describeAttributes))

    fun actionShowLargeImageviewer(conversationId: String, imageUrl: String): NavDirections =
      ActionShowLargeImageviewer(conversationId, imageUrl)

    fun showMLLBottomSheet(action: KusMLLChild): NavDirections = ShowMLLBottomSheet(action)

    fun showEndChatBottomSheet(conversationId: String): NavDirections = ShowEndChatBottomSheet(conversationId)

    fun showKbArticle(
      articleId: String,
      knowledgeBaseId: String?,
      articleUrl: String?,
      embeddedHtml: String?
    ): NavDirections = ShowKbArticle(articleId, knowledgeBaseId, articleUrl, embeddedHtml)

    fun showCsatResponseBottomSheet(csat: KusSatisfaction, isLocked: Boolean): NavDirections =
      ShowCsatResponseBottomSheet(csat, isLocked)

    /** The confirmation takes no arguments. */
    fun showCsatconfirmation(): NavDirections = ActionOnlyNavDirections(R.id.show_csatconfirmation)
  }
}
