package com.dranebex.stubs

import java.util.Base64

/** A conversation as the stand-in server keeps it. */
class Conversation(
    val id: String,
    val customerId: String,
    var title: String?,
    val createdAt: Long,
) {
    var status = "open"
    var deleted = false
    var mergedInto: String? = null
    var typing: String? = null
    var agentTyping = false
    val custom = mutableMapOf<String, Any?>()
    val messages = mutableListOf<Message>()
    var satisfaction: Satisfaction? = null
}

/** A message; direction "in" from the customer, "out" from an agent or assistant (sentBy). */
class Message(
    val id: String,
    val body: String?,
    val direction: String,
    val sentBy: String,
    val createdAt: Long,
    val action: Any? = null,
    val attachmentIds: List<String> = emptyList(),
    val template: Map<String, Any?>? = null,
    val articles: List<Map<String, Any?>> = emptyList(),
) {
    var read = direction == "in"
}

/** The satisfaction survey of an ended conversation: the form's attributes and the answers. */
class Satisfaction(val id: String, val form: Map<String, Any?>, val conversationId: String) {
    var rating: Any? = null
    var answers: Any? = null
    var lockedAt: String? = null
}

/** A message from an agent (or, with a template, a bot) in a conversation, as the stand-in's own act. */
fun DranebexServer.addAgentMessage(
    conversationId: String,
    body: String?,
    template: Map<String, Any?>? = null,
    articles: List<Map<String, Any?>> = emptyList(),
): Message = Message(
    "m-" + (conversations.values.sumOf { it.messages.size } + 1), body, "out", "agent-1", now(),
    template = template, articles = articles
).also { conversations.getValue(conversationId).messages += it }

internal fun DranebexServer.installChatRoutes() {
    fun customer(request: DranebexServer.Request) = customers.getOrPut(request.customerId!!) { mutableMapOf() }
    /** The customer's conversation; another customer's is forbidden (403). */
    fun conversationOf(request: DranebexServer.Request, id: String) =
        conversations[id]?.also { if (it.customerId != request.customerId) throw SecurityException(id) }

    fun conversationDocument(c: Conversation) = document(
        "conversation", c.id, mapOf(
            "title" to c.title, "status" to c.status, "preview" to c.messages.lastOrNull()?.body,
            "createdAt" to c.createdAt, "lastMessageAt" to (c.messages.lastOrNull()?.createdAt ?: c.createdAt),
            "messageCount" to c.messages.size, "unreadCount" to c.messages.count { !it.read },
            "deleted" to c.deleted, "mergedInto" to c.mergedInto, "custom" to c.custom,
            "satisfactionId" to c.satisfaction?.id, "agentTyping" to c.agentTyping,
        )
    )

    fun messageEntry(m: Message) = mapOf(
        "type" to "chat_message", "id" to m.id,
        "attributes" to mapOf(
            "body" to m.body, "direction" to m.direction, "createdAt" to m.createdAt, "action" to m.action,
            "conversationId" to conversations.values.first { m in it.messages }.id,
        ),
        "relationships" to mapOf(
            "sentBy" to mapOf("data" to mapOf("id" to m.sentBy, "type" to if (m.direction == "in") "customer" else "user")),
            "attachments" to mapOf("data" to m.attachmentIds.map { mapOf("id" to it, "type" to "attachment") }),
            "template" to mapOf("data" to m.template?.let { mapOf("id" to "t-${m.id}", "type" to "message_template") }),
        )
    )

    fun included(messages: List<Message>) = messages.flatMap { m ->
        listOfNotNull(m.template?.let { mapOf("type" to "message_template", "id" to "t-${m.id}", "attributes" to it) }) +
            m.articles.map { mapOf("type" to "kb_article", "id" to it["articleId"], "attributes" to it) }
    }

    fun satisfactionDocument(s: Satisfaction) = mapOf(
        "data" to mapOf(
            "type" to "satisfaction_response", "id" to s.id,
            "attributes" to mapOf("rating" to s.rating, "answers" to s.answers, "lockedAt" to s.lockedAt),
            "relationships" to mapOf("conversation" to mapOf("data" to mapOf("id" to s.conversationId, "type" to "conversation"))),
        ),
        "included" to listOf(mapOf("type" to "satisfaction", "id" to "form-${s.id}", "attributes" to s.form)),
    )

    val notFound = DranebexServer.Reply(404, mapOf("error" to "not found"))

    route("GET", "/c/v1/customers/current") { request, _ ->
        val counts = conversations.values.filter { it.customerId == request.customerId }
        val attributes = customer(request) + mapOf(
            "id" to request.customerId,
            "conversationCount" to mapOf(
                "all" to counts.size, "done" to counts.count { it.status == "done" },
                "open" to counts.count { it.status == "open" }, "snoozed" to 0,
            ),
        )
        DranebexServer.Reply(200, document("customer", request.customerId!!, attributes))
    }
    route("PATCH", "/c/v1/customers/current") { request, _ ->
        val body = request.body as Map<*, *>
        val customer = customer(request)
        body.forEach { (key, value) -> if (key != "custom") customer[key as String] = value }
        (body["custom"] as? Map<*, *>)?.let { custom ->
            val attributes = (customer["customAttributes"] as? List<*>).orEmpty()
                .map { it as Map<*, *> }.filter { it["name"] !in custom.keys }
            customer["customAttributes"] = attributes + custom.map { (name, value) -> mapOf("name" to name, "value" to value) }
        }
        DranebexServer.Reply(200, document("customer", request.customerId!!, customer))
    }
    route("GET", "/c/v1/schedules/([^/]+)") { _, (id) ->
        schedules[id]?.let { DranebexServer.Reply(200, document("schedule", id, it)) } ?: notFound
    }
    route("POST", "/c/v1/conversations") { request, _ ->
        val conversation = Conversation("c-" + (conversations.size + 1), request.customerId!!,
            (request.body as Map<*, *>)["title"] as String?, now())
        conversations[conversation.id] = conversation
        DranebexServer.Reply(201, conversationDocument(conversation))
    }
    route("GET", "/c/v1/conversations") { request, _ ->
        val page = request.query["page"]?.toInt() ?: 1
        val pageSize = request.query["pageSize"]?.toInt() ?: 20
        val list = conversations.values.filter { it.customerId == request.customerId }
            .sortedByDescending { it.messages.lastOrNull()?.createdAt ?: it.createdAt }
            .drop((page - 1) * pageSize).take(pageSize)
        DranebexServer.Reply(200, mapOf("data" to list.map { conversationDocument(it)["data"] }))
    }
    route("GET", "/c/v1/conversations/([^/]+)") { request, (id) ->
        conversationOf(request, id)?.let { DranebexServer.Reply(200, conversationDocument(it)) } ?: notFound
    }
    route("PATCH", "/c/v1/conversations/([^/]+)") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        ((request.body as Map<*, *>)["custom"] as? Map<*, *>)?.forEach { (k, v) -> conversation.custom[k as String] = v }
        DranebexServer.Reply(200, conversationDocument(conversation))
    }
    route("POST", "/c/v1/conversations/([^/]+)/end") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        conversation.status = "done"
        @Suppress("UNCHECKED_CAST")
        val form = chatSettings["satisfactionForm"] as Map<String, Any?>?
        if (form != null && conversation.satisfaction == null) {
            conversation.satisfaction = Satisfaction("s-$id", form, id)
        }
        DranebexServer.Reply(200, conversationDocument(conversation))
    }
    route("GET", "/c/v1/conversations/([^/]+)/messages") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        val limit = request.query["limit"]?.toInt() ?: 20
        val messages = request.query["before"]?.toLong()?.let { before ->
            conversation.messages.filter { it.createdAt < before }.takeLast(limit)
        } ?: conversation.messages.filter { it.createdAt > (request.query["after"]?.toLong() ?: 0) }.take(limit)
        DranebexServer.Reply(200, mapOf("data" to messages.map(::messageEntry), "included" to included(messages)))
    }
    route("POST", "/c/v1/conversations/([^/]+)/messages") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        val body = request.body as Map<*, *>
        val assistant = body["assistantId"] as String?
        val message = Message(
            "m-" + (conversations.values.sumOf { it.messages.size } + 1), body["body"] as String?,
            if (assistant == null) "in" else "out", assistant ?: conversation.customerId, now(),
            body["action"], (body["attachmentIds"] as List<*>?).orEmpty().map { it as String },
        )
        if (assistant != null) message.read = true
        conversation.messages += message
        DranebexServer.Reply(201, mapOf("data" to messageEntry(message)))
    }
    route("POST", "/c/v1/conversations/([^/]+)/read") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        val ids = ((request.body as Map<*, *>)["messageIds"] as List<*>).toSet()
        conversation.messages.filter { it.id in ids }.forEach { it.read = true }
        DranebexServer.Reply(200, conversationDocument(conversation))
    }
    route("POST", "/c/v1/conversations/([^/]+)/typing") { request, (id) ->
        val conversation = conversationOf(request, id) ?: return@route notFound
        conversation.typing = (request.body as Map<*, *>)["status"] as String?
        DranebexServer.Reply(200, conversationDocument(conversation))
    }
    route("GET", "/c/v1/chat/unread") { request, _ ->
        val count = conversations.values.filter { it.customerId == request.customerId }
            .sumOf { c -> c.messages.count { !it.read } }
        DranebexServer.Reply(200, document("customer", request.customerId!!, mapOf("count" to count)))
    }
    route("POST", "/c/v1/attachments") { request, _ ->
        val body = request.body as Map<*, *>
        val id = "a-" + (attachments.size + 1)
        attachments[id] = Triple(body["name"] as String, body["contentType"] as String,
            Base64.getDecoder().decode(body["data"] as String))
        DranebexServer.Reply(201, document("attachment", id, mapOf("name" to body["name"], "contentType" to body["contentType"]),
            mapOf("links" to mapOf("related" to "$baseUrl/c/v1/attachments/$id/content"))))
    }
    route("GET", "/c/v1/attachments/([^/]+)/content") { _, (id) ->
        attachments[id]?.let { (_, type, bytes) -> DranebexServer.Reply(200, bytes = bytes, contentType = type) } ?: notFound
    }
    route("GET", "/c/v1/attachments/([^/]+)") { _, (id) ->
        val (name, type) = attachments[id] ?: return@route notFound
        DranebexServer.Reply(200, document("attachment", id, mapOf("name" to name, "contentType" to type),
            mapOf("links" to mapOf("related" to "$baseUrl/c/v1/attachments/$id/content"))))
    }
    route("GET", "/c/v1/conversations/([^/]+)/satisfaction") { request, (id) ->
        conversationOf(request, id)?.satisfaction?.let { DranebexServer.Reply(200, satisfactionDocument(it)) } ?: notFound
    }
    route("PUT", "/c/v1/satisfaction-responses/([^/]+)") { request, (id) ->
        val satisfaction = conversations.values.firstOrNull { it.satisfaction?.id == id && it.customerId == request.customerId }
            ?.satisfaction ?: return@route notFound
        if (satisfaction.lockedAt != null) return@route DranebexServer.Reply(409, mapOf("error" to "locked"))
        val body = request.body as Map<*, *>
        satisfaction.rating = body["rating"] ?: satisfaction.rating
        satisfaction.answers = body["answers"] ?: satisfaction.answers
        DranebexServer.Reply(200, satisfactionDocument(satisfaction))
    }
}
