package com.dranebex.ui.model

import com.dranebex.core.models.kb.KusKbArticle

/** An article as its screen shows it: the page to embed, and what its public address is made of. */
internal data class KusUIKbArticle(
    val title: String?,
    val lang: String?,
    val slug: String?,
    val hash: String?,
    val articleEmbeddedUrl: String,
)

/**
 * Only the embedded URL comes from the caller; every other field is copied from the article.
 */
internal fun KusKbArticle.asUIModel(articleEmbeddedUrl: String) =
    KusUIKbArticle(title, lang, slug, hash, articleEmbeddedUrl)
