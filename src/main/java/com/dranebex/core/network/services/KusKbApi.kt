/*
 * Declares the knowledge base endpoints, each under a knowledge base id in the path. The content
 * calls also take a locale query value, which KusKbRepositoryImpl builds with formattedLanguage;
 * the settings call does not. Replies are generic documents that the repository reads into
 * categories, articles and config.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusObjectBaseModel
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's knowledge base endpoints. */
internal interface KusKbApi {
    /**
     * The root category has its own path, separate from a lookup by id.
     */
    @GET("c/v1/kb/{kbId}/categories/root")
    suspend fun getRootCategory(@Path("kbId") kbId: String, @Query("locale") locale: String): KusObjectBaseModel

    @GET("c/v1/kb/{kbId}/categories/{id}")
    suspend fun getCategory(
        @Path("kbId") kbId: String,
        @Path("id") id: String,
        @Query("locale") locale: String,
    ): KusObjectBaseModel

    @GET("c/v1/kb/{kbId}/articles/featured")
    suspend fun getFeaturedArticles(@Path("kbId") kbId: String, @Query("locale") locale: String): KusArrayBaseModel

    /**
     * term, page and pageSize pass through unchanged; Retrofit URL-encodes the term.
     */
    @GET("c/v1/kb/{kbId}/articles/search")
    suspend fun searchArticles(
        @Path("kbId") kbId: String,
        @Query("term") term: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("locale") locale: String,
    ): KusArrayBaseModel

    @GET("c/v1/kb/{kbId}/articles/{id}")
    suspend fun getArticle(
        @Path("kbId") kbId: String,
        @Path("id") id: String,
        @Query("locale") locale: String,
    ): KusObjectBaseModel

    @GET("c/v1/kb/{kbId}/settings")
    suspend fun getSettings(@Path("kbId") kbId: String): KusObjectBaseModel
}
