/*
 * Defines knowledge base access by id and locale and implements it over KusKbApi. Every call goes
 * through withKb, which returns an error without any request when the id is null. Otherwise withKb
 * runs the request inside kusCall, so exceptions become KusResult.Error. Replies are generic
 * documents read into categories, articles or config with fromDocument, and each Locale is turned
 * into the server's locale value with formattedLanguage.
 */
package com.dranebex.core.repository.kb

import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.network.fromDocument
import com.dranebex.core.network.kusCall
import com.dranebex.core.network.services.KusKbApi
import com.dranebex.core.utils.extensions.formattedLanguage
import com.squareup.moshi.Moshi
import java.util.Locale

/** The knowledge base with the given id, in a locale. */
interface KusKbRepository {
    suspend fun fetchRootCategory(locale: Locale, knowledgeBaseId: String?): KusResult<KusKbCategory>

    suspend fun fetchFeaturedArticles(locale: Locale, knowledgeBaseId: String?): KusResult<List<KusKbArticle>>

    suspend fun fetchCategoryById(categoryId: String, locale: Locale, knowledgeBaseId: String?): KusResult<KusKbCategory>

    suspend fun searchArticles(
        term: String,
        locale: Locale,
        knowledgeBaseId: String?,
        page: Int,
        pageSize: Int,
    ): KusResult<List<KusKbArticle>>

    suspend fun getArticleById(articleId: String, locale: Locale, knowledgeBaseId: String?): KusResult<KusKbArticle>

    suspend fun getKnowledgeBaseConfig(knowledgeBaseId: String): KusResult<KusKnowledgeBaseConfig>
}

/** Over the server; without a knowledge base id there is nothing to ask for. */
internal class KusKbRepositoryImpl(private val kbApi: KusKbApi, private val moshi: Moshi) : KusKbRepository {

    /**
     * A null id gives KusMissingPropertyException("knowledgeBaseId") with no request; otherwise
     * the block receives the id as a non-null String.
     */
    private suspend fun <T> withKb(knowledgeBaseId: String?, block: suspend (String) -> T): KusResult<T> =
        if (knowledgeBaseId == null) {
            KusResult.Error(KusMissingPropertyException("knowledgeBaseId"))
        } else {
            kusCall { block(knowledgeBaseId) }
        }

    /**
     * The `!!` turns a reply without data into an exception, which withKb's kusCall reports as an
     * error.
     */
    private fun category(document: KusObjectBaseModel) =
        moshi.fromDocument(document.data, KusKbCategory::class.java)!!

    /**
     * A reply with no data list gives an empty list rather than an error; an entry that reads as
     * null fails the whole call.
     */
    private fun articles(document: KusArrayBaseModel) =
        document.data.orEmpty().map { moshi.fromDocument(it, KusKbArticle::class.java)!! }

    override suspend fun fetchRootCategory(locale: Locale, knowledgeBaseId: String?) = withKb(knowledgeBaseId) {
        category(kbApi.getRootCategory(it, locale.formattedLanguage()))
    }

    override suspend fun fetchFeaturedArticles(locale: Locale, knowledgeBaseId: String?) = withKb(knowledgeBaseId) {
        articles(kbApi.getFeaturedArticles(it, locale.formattedLanguage()))
    }

    override suspend fun fetchCategoryById(categoryId: String, locale: Locale, knowledgeBaseId: String?) =
        withKb(knowledgeBaseId) { category(kbApi.getCategory(it, categoryId, locale.formattedLanguage())) }

    /**
     * page and pageSize pass through to the server unchanged.
     */
    override suspend fun searchArticles(term: String, locale: Locale, knowledgeBaseId: String?, page: Int, pageSize: Int) =
        withKb(knowledgeBaseId) { articles(kbApi.searchArticles(it, term, page, pageSize, locale.formattedLanguage())) }

    override suspend fun getArticleById(articleId: String, locale: Locale, knowledgeBaseId: String?) =
        withKb(knowledgeBaseId) {
            moshi.fromDocument(kbApi.getArticle(it, articleId, locale.formattedLanguage()).data, KusKbArticle::class.java)!!
        }

    /**
     * The id here cannot be null, so withKb only supplies the kusCall wrapping and its missing-id
     * branch is not taken.
     */
    override suspend fun getKnowledgeBaseConfig(knowledgeBaseId: String) = withKb(knowledgeBaseId) {
        moshi.fromDocument(kbApi.getSettings(it).data, KusKnowledgeBaseConfig::class.java)!!
    }
}
