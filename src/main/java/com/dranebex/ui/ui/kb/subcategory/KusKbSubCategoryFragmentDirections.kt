/*
 * Builds the navigation requests for the three exits from the subcategory screen. Each request
 * pairs an action id with a Bundle that holds its argument. The private constructor and the
 * private data classes leave the companion functions as the only way to create them. The
 * subcategory and article actions each carry one string argument, and the search action carries
 * none.
 */
package com.dranebex.ui.ui.kb.subcategory

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranebex.ui.R

class KusKbSubCategoryFragmentDirections private constructor() {
  private data class ActionFromSubCategoryToSubCategory(
    val categoryId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_from_sub_category_to_sub_category

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The Bundle key "categoryId" must match the argument name that the target destination
      // reads.
      result.putString("categoryId", this.categoryId)
      return result
    }
  }

  private data class ActionFromSubCategoryToArticle(
    val articleId: String = "1"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_from_sub_category_to_article

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("articleId", this.articleId)
      return result
    }
  }

  companion object {
    fun actionFromSubCategoryToSubCategory(categoryId: String): NavDirections =
        ActionFromSubCategoryToSubCategory(categoryId)

    fun actionFromSubCategoryToArticle(articleId: String = "1"): NavDirections =
        ActionFromSubCategoryToArticle(articleId)

    /**
     * Search needs no arguments, so an action-only direction is enough.
     */
    fun actionFromSubCategoryToSearch(): NavDirections = ActionOnlyNavDirections(R.id.action_from_sub_category_to_search)
  }
}
