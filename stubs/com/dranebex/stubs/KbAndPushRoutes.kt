package com.dranebex.stubs

/**
 * A knowledge base as the stand-in server keeps it. Categories (id, parentId, name, description,
 * locale) and articles (id, categoryId, title, subtitle, slug, hash, locale, isFeatured, body) are
 * attribute maps; the category without a parent is the root of its locale.
 */
class KnowledgeBase(
    val subdomain: String,
    val domainName: String? = null,
    val categories: List<Map<String, Any?>> = emptyList(),
    val articles: List<Map<String, Any?>> = emptyList(),
)

internal fun DranebexServer.installKbAndPushRoutes() {
    val notFound = DranebexServer.Reply(404, mapOf("error" to "not found"))
    fun inLocale(item: Map<String, Any?>, request: DranebexServer.Request) =
        (item["locale"] as String).substringBefore('-') == request.query["locale"].orEmpty().substringBefore('-')

    fun article(a: Map<String, Any?>) = mapOf("type" to "kb_article", "id" to a["id"], "attributes" to a + ("lang" to a["locale"]))
    fun articles(list: List<Map<String, Any?>>) = DranebexServer.Reply(200, mapOf("data" to list.map(::article)))
    fun category(kb: KnowledgeBase, c: Map<String, Any?>?, request: DranebexServer.Request) =
        c?.takeIf { inLocale(it, request) }?.let {
            val attributes = c + mapOf(
                "categories" to kb.categories.filter { it["parentId"] == c["id"] },
                "articles" to kb.articles.filter { it["categoryId"] == c["id"] }.map { it + ("lang" to it["locale"]) },
            )
            DranebexServer.Reply(200, document("kb_category", c["id"] as String, attributes))
        } ?: notFound

    route("GET", "/c/v1/kb/([^/]+)/categories/root") { request, (id) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        category(kb, kb.categories.firstOrNull { it["parentId"] == null && inLocale(it, request) }, request)
    }
    route("GET", "/c/v1/kb/([^/]+)/categories/([^/]+)") { request, (id, categoryId) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        category(kb, kb.categories.firstOrNull { it["id"] == categoryId }, request)
    }
    route("GET", "/c/v1/kb/([^/]+)/articles/featured") { request, (id) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        articles(kb.articles.filter { it["isFeatured"] == true && inLocale(it, request) })
    }
    route("GET", "/c/v1/kb/([^/]+)/articles/search") { request, (id) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        val term = request.query["term"].orEmpty().lowercase()
        val page = request.query["page"]?.toInt() ?: 1
        val pageSize = request.query["pageSize"]?.toInt() ?: 10
        articles(kb.articles.filter {
            inLocale(it, request) && "${it["title"]} ${it["body"]}".lowercase().contains(term)
        }.drop((page - 1) * pageSize).take(pageSize))
    }
    route("GET", "/c/v1/kb/([^/]+)/articles/([^/]+)") { request, (id, articleId) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        kb.articles.firstOrNull { it["id"] == articleId && inLocale(it, request) }
            ?.let { DranebexServer.Reply(200, mapOf("data" to article(it))) } ?: notFound
    }
    route("GET", "/c/v1/kb/([^/]+)/settings") { _, (id) ->
        val kb = knowledgeBases[id] ?: return@route notFound
        DranebexServer.Reply(200, document("kb_settings", id, mapOf(
            "subdomain" to kb.subdomain, "baseUrl" to "$baseUrl/kb/${kb.subdomain}",
            "domain" to kb.domainName?.let { mapOf("domainName" to it) },
        )))
    }
    route("GET", "/c/v1/pubnub/auth") { request, _ ->
        DranebexServer.Reply(200, mapOf(
            "ttl" to 3600,
            "sharedKeyset" to mapOf("subscribeKey" to "sub-shared", "token" to "pn-${request.customerId}"),
            "orgKeysets" to listOf(mapOf("subscribeKey" to "sub-org", "token" to "pn-org-${request.customerId}")),
        ))
    }
    route("GET", "/v1/push/sub-key/([^/]+)/devices/([^/]+)(/remove)?") { request, (subscribeKey, device, remove) ->
        val token = request.query["auth"].orEmpty()
        if (subscribeKey != "sub-shared" || token.removePrefix("pn-") !in tokens.values) {
            return@route DranebexServer.Reply(403, mapOf("error" to "forbidden"))
        }
        if (remove.isEmpty()) {
            // The add value is stored as one entry, commas included, and any remove query is
            // ignored, unlike PubNub, which reads each as a comma-separated list of channels and
            // adds or removes each of them for the device.
            request.query["add"]?.let { pushRegistrations.getOrPut(device) { mutableSetOf() } += it }
        } else {
            pushRegistrations.remove(device)
        }
        // This reply comes back even when the request has neither add nor remove, unlike PubNub,
        // which then answers with the list of the device's channels.
        DranebexServer.Reply(200, listOf(1, "Modified Channels"))
    }
}
