package com.dranebex.core.providers

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import java.util.Locale

/**
 * The knowledge base in a locale: its categories, articles, search and settings.
 */
interface KusKbProvider {
    /**
     * Returns the top category of the knowledge base, in the language of the given locale.
     */
    suspend fun fetchRootCategory(locale: Locale): KusResult<KusKbCategory>

    suspend fun fetchFeaturedArticles(locale: Locale): KusResult<List<KusKbArticle>>

    suspend fun fetchCategoryById(categoryId: String, locale: Locale): KusResult<KusKbCategory>

    /**
     * Returns one page of the articles that match term, with page and pageSize choosing the page.
     */
    suspend fun searchArticles(term: String, page: Int, pageSize: Int, locale: Locale): KusResult<List<KusKbArticle>>

    /**
     * Unlike the other calls, this one takes the knowledge base id from the caller, and the id may
     * be null.
     */
    suspend fun getArticleById(articleId: String, locale: Locale, knowledgeBaseId: String?): KusResult<KusKbArticle>

    /** Null when no knowledge base is configured. */
    suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig>?
}
