/*
 * Each lookup first works out which knowledge base is active, then passes the locale and that id
 * to KusKbRepository and returns its result unchanged. The id comes from the core options when
 * they have one. Otherwise it comes from the chat settings, which are loaded through their
 * repository. The id is worked out again on every call and may be null. Only the settings lookup
 * treats a null id as a reason to skip the repository.
 */
package com.dranebex.core.providers

import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.repository.kb.KusKbRepository
import java.util.Locale

internal class KusKbProviderImpl(
    private val kbRepository: KusKbRepository,
    private val chatSettingsRepository: KusChatSettingRepository
) : KusKbProvider {

    override suspend fun fetchRootCategory(locale: Locale): KusResult<KusKbCategory> {
        val knowledgeBaseId = getActiveKnowledgeBaseId()
        return kbRepository.fetchRootCategory(locale, knowledgeBaseId)
    }

    override suspend fun fetchFeaturedArticles(locale: Locale): KusResult<List<KusKbArticle>> {
        val knowledgeBaseId = getActiveKnowledgeBaseId()
        return kbRepository.fetchFeaturedArticles(locale, knowledgeBaseId)
    }

    override suspend fun fetchCategoryById(
        categoryId: String,
        locale: Locale
    ): KusResult<KusKbCategory> {
        val knowledgeBaseId = getActiveKnowledgeBaseId()
        return kbRepository.fetchCategoryById(categoryId, locale, knowledgeBaseId)
    }

    override suspend fun searchArticles(
        term: String,
        page: Int,
        pageSize: Int,
        locale: Locale
    ): KusResult<List<KusKbArticle>> {
        // Terms shorter than three characters yield no results without a request
        if (term.trim().length < 3) {
            return KusResult.Success(emptyList())
        }

        val knowledgeBaseId = getActiveKnowledgeBaseId()
        // The repository gets the trimmed term, so "  abc " is sent as "abc", while "  ab " trims
        // to two characters and returns an empty success before this point.
        return kbRepository.searchArticles(term.trim(), locale, knowledgeBaseId, page, pageSize)
    }

    override suspend fun getArticleById(
        articleId: String,
        locale: Locale,
        knowledgeBaseId: String?
    ): KusResult<KusKbArticle> {
        // An id passed by the caller wins. Only a null argument falls back to the active id, which
        // may itself be null.
        val kbId = knowledgeBaseId ?: getActiveKnowledgeBaseId()
        return kbRepository.getArticleById(articleId, locale, kbId)
    }

    override suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig>? {
        // A missing id yields null rather than a KusResult, so callers must tell null apart from
        // an error result.
        val knowledgeBaseId = getActiveKnowledgeBaseId() ?: return null
        return kbRepository.getKnowledgeBaseConfig(knowledgeBaseId)
    }

    // The id from the core options takes precedence over the one from chat settings
    private suspend fun getActiveKnowledgeBaseId(): String? {
        // Chat settings are loaded only when the options have no id. A failed settings load turns
        // into null through dataOrNull rather than an error.
        return DranebexCore.dranebexOptions?.knowledgeBaseId
            ?: chatSettingsRepository.getChatSettings().dataOrNull?.kbId
    }
}
