/*
 * Holds the state of a knowledge base article screen. openArticleById fills two private results,
 * the article and the knowledge base config. Two combined streams are built from them: a display
 * model and an error flag. When both an article URL and an embedded URL were passed in, nothing is
 * fetched and both results are posted as Success. openInBrowser emits a one-shot event with the
 * page address.
 */
package com.dranebex.ui.ui.kb.articles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIKbArticle
import com.dranebex.ui.model.asUIModel
import com.dranebex.ui.utils.extensions.combine
import com.dranebex.ui.utils.helpers.KusLocalization
import kotlinx.coroutines.launch

internal class KusArticleViewModel(
    private val kbProvider: KusKbProvider,
    private val knowledgeBaseId: String?,
    private val articleUrl: String? = null,
    private val articleEmbeddedUrl: String? = null,
) : ViewModel() {
    /**
     * Written only by openArticleById through postValue, so new values reach observers later on
     * the main thread, not at once.
     */
    private val _kbConfig = MutableLiveData<KusResult<KusKnowledgeBaseConfig>>()
    private val _article = MutableLiveData<KusResult<KusKbArticle>>()

    /**
     * Emits Loading until both the article and the config are Success, so an Error article or
     * config also shows as Loading here and only loadingError reports it.
     */
    val article: LiveData<KusResult<KusUIKbArticle>> =
        _article.combine(_kbConfig) { articleResult, configResult ->
            if (articleResult !is KusResult.Success || configResult !is KusResult.Success) {
                KusResult.Loading
            } else {
                // The article's own embedded URL is used when not blank; otherwise it is built
                // from the stored config's baseUrl with one trailing slash removed. For example,
                // baseUrl "kb/", lang "en", slug "intro" and hash "a1" give
                // "kb/en/embed/articles/intro-a1".
                val articleEmbeddedUrl =
                    articleResult.data.articleEmbeddedUrl?.takeIf { it.isNotBlank() } ?: run {
                        val baseUrl =
                            _kbConfig.value?.dataOrNull?.baseUrl?.removeSuffix("/")
                        "$baseUrl/${articleResult.data.lang}" +
                                "/embed/articles/${articleResult.data.slug}-${articleResult.data.hash}"
                    }
                KusResult.Success(
                    articleResult.data.asUIModel(articleEmbeddedUrl)
                )
            }
        }

    val loadingError: LiveData<Boolean> =
        _article.combine(_kbConfig) { articleResult, configResult ->
            // Loading and Success both map to false; a failed config fails the article too.
            articleResult is KusResult.Error || configResult is KusResult.Error
        }

    private val _openInBrowserEvent: MutableLiveData<KusEvent<String>> = MutableLiveData()
    val openInBrowserEvent: LiveData<KusEvent<String>> = _openInBrowserEvent

    private val _closeEvent: MutableLiveData<KusEvent<Boolean>> = MutableLiveData()
    val closeEvent: LiveData<KusEvent<Boolean>> = _closeEvent

    fun openArticleById(id: String) {
        // When both URLs were given, the article is built from them without fetching anything
        if (articleUrl.isNullOrBlank() || articleEmbeddedUrl.isNullOrBlank()) {
            // The settings fetch and the article fetch run as separate coroutines, so either may
            // finish first; the article stream stays Loading until both have posted Success.
            viewModelScope.launch {
                val result = kbProvider.getKnowledgeBaseSettings()
                // An Error is stored too, so that loadingError reports it.
                if (result is KusResult.Success || result is KusResult.Error) _kbConfig.postValue(result)
            }

            viewModelScope.launch {
                val result = kbProvider.getArticleById(
                    id,
                    KusLocalization.kbLocale,
                    knowledgeBaseId,
                )
                _article.postValue(result)
            }
        } else {
            val article = constructArticleWithOnlyUrls(articleUrl, articleEmbeddedUrl)
            _article.postValue(KusResult.Success(article))
            // Posting a Success config lets the article stream leave Loading. Its empty baseUrl is
            // not used, because the non-blank embedded URL given to constructArticleWithOnlyUrls
            // is taken first.
            _kbConfig.postValue(
                KusResult.Success(KusKnowledgeBaseConfig(domain = null, baseUrl = "", subdomain = ""))
            )
        }
    }

    internal fun openInBrowser() {
        viewModelScope.launch {
            if (!articleUrl.isNullOrBlank()) {
                _openInBrowserEvent.postValue(KusEvent(articleUrl))
            } else {
                val url = with(kbProvider.getKnowledgeBaseSettings()?.dataOrNull?.domain) {
                    this?.let {
                        "https://${it.domainName}"
                    } ?: DranebexCore.kbBaseUrl(_kbConfig.value?.dataOrNull?.subdomain)
                }
                // Read from the display model, so these are null while it is Loading or has no
                // value. The path built below has no "/embed/articles" segment, unlike the
                // embedded one.
                val lang = article.value?.dataOrNull?.lang
                val slug = article.value?.dataOrNull?.slug
                val hash = article.value?.dataOrNull?.hash

                _openInBrowserEvent.postValue(KusEvent("$url/$lang/$slug-$hash"))
            }
        }
    }

    /**
     * Only the two URLs carry data; every other field is an empty string, zero, false or null.
     */
    private fun constructArticleWithOnlyUrls(
        articleUrl: String?,
        articleEmbeddedUrl: String?
    ): KusKbArticle {
        return KusKbArticle(
            articleEmbeddedUrl = articleEmbeddedUrl,
            articleUrl = articleUrl,
            hash = "",
            id = null,
            lang = "",
            author = null,
            createdAt = 0,
            isFeatured = false,
            language = null,
            logo = null,
            locale = "",
            lastPublishedAt = 0,
            slug = null,
            subtitle = "",
            title = "",
        )
    }
}
