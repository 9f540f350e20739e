package com.dranebex.core.models.kb

/**
 * A knowledge base article. articleId and knowledgeBaseId are set where the article is
 * suggested in a chat.
 */
data class KusKbArticle(
    val articleEmbeddedUrl: String? = null,
    val articleUrl: String? = null,
    val hash: String? = null,
    var id: String? = null,
    val lang: String? = null,
    val author: String? = null,
    val createdAt: Long = 0,
    val isFeatured: Boolean = false,
    val language: String? = null,
    val logo: String? = null,
    val locale: String? = null,
    val lastPublishedAt: Long = 0,
    val slug: String? = null,
    val subtitle: String? = null,
    val title: String? = null,
    val articleId: String? = null,
    val knowledgeBaseId: String? = null,
)
