package com.dranebex.core.models.kb

/** A knowledge base category with its child categories and its articles. */
data class KusKbCategory(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val categories: List<KusKbCategory>? = null,
    val articles: List<KusKbArticle>? = null,
)

/**
 * A knowledge base's settings: its address (baseUrl), its subdomain and, if it has one, its custom
 * domain.
 */
data class KusKnowledgeBaseConfig(val domain: KusKbDomain?, val baseUrl: String, val subdomain: String)

/**
 * Set only for a knowledge base with a custom domain; KusKnowledgeBaseConfig.domain is null
 * otherwise.
 */
data class KusKbDomain(val domainName: String)
