package com.dranebex.ui.model

import com.dranebex.ui.R

/**
 * Where KusMainActivity can start: a navigation graph (in res/xml, since Debian's aapt has no
 * navigation resource type), and its item of the bottom navigation.
 */
internal enum class KusDestination(val navigationId: Int, val bottomViewId: Int) {
    /**
     * ERROR and DISABLED both select the chat item of the bottom navigation.
     */
    ERROR(R.xml.kus_error_navigation, R.id.kus_chat_navigation),
    DISABLED(R.xml.kus_disabled_navigation, R.id.kus_chat_navigation),
    CHAT(R.xml.kus_chat_navigation, R.id.kus_chat_navigation),
    KB(R.xml.kus_kb_navigation, R.id.kus_kb_navigation),
    /**
     * The article and category starts select the knowledge base item.
     */
    KB_ARTICLE(R.xml.kus_kb_article_navigation, R.id.kus_kb_navigation),
    KB_CATEGORY(R.xml.kus_kb_category_navigation, R.id.kus_kb_navigation),
}
