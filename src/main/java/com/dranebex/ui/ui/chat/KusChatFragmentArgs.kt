package com.dranebex.ui.ui.chat

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The chat screen's arguments: the conversation to show (none for a new one), and for a new one
 * its title, the message its input starts with, and the attributes that describe it.
 */
data class KusChatFragmentArgs(
  val conversationId: String? = null,
  val conversationTitle: String? = null,
  val defaultMessage: String? = null,
  val describeAttributes: HashMap<String, String>? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Keys must match the argument names that fromBundle reads and the navigation graph declares.
    result.putString("conversationId", this.conversationId)
    result.putString("conversationTitle", this.conversationTitle)
    result.putString("defaultMessage", this.defaultMessage)
    // HashMap is Serializable, so the map goes into the bundle as it is; a null map is stored as
    // null.
    result.putSerializable("describeAttributes", this.describeAttributes)
    return result
  }

  companion object {
    /**
     * Lets Java call fromBundle on the class itself.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun fromBundle(bundle: Bundle): KusChatFragmentArgs {
      // The class loader is set before reading, so the serialized map's classes can be resolved.
      bundle.setClassLoader(KusChatFragmentArgs::class.java.classLoader)
      // A missing key reads as null, which matches the defaults.
      return KusChatFragmentArgs(
        bundle.getString("conversationId"),
        bundle.getString("conversationTitle"),
        bundle.getString("defaultMessage"),
        bundle.getSerializable("describeAttributes") as HashMap<String, String>?
      )
    }
  }
}
