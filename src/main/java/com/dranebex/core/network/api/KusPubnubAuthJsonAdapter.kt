/*
 * Converts KusPubnubAuth to and from a JSON object with the keys ttl, sharedKeyset and orgKeysets.
 * Each value is handed to a Moshi adapter that is obtained once in the constructor. Reading
 * accepts the keys in any order and collects them into nullable locals, then builds the object
 * only if all three were present. Writing always emits the three keys in that fixed order.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusPubnubAuthJsonAdapter(moshi: Moshi) :
    JsonAdapter<KusPubnubAuth>() {

    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the when branches 0, 1 and 2 in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ttl", "sharedKeyset", "orgKeysets")

    /**
     * Asking for the primitive double type means ttl is read as a plain JSON number, so a quoted
     * value fails to parse.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "ttl")

    private val kusKeysetTokenAdapter: JsonAdapter<KusKeysetToken> =
        moshi.adapter(KusKeysetToken::class.java, emptySet(), "sharedKeyset")

    private val listOfKusKeysetTokenAdapter: JsonAdapter<List<KusKeysetToken>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, KusKeysetToken::class.java),
            emptySet(), "orgKeysets"
        )

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("KusPubnubAuth").append(')')
    }

    /**
     * An explicit JSON null for a known key throws unexpectedNull at once. A key that is absent
     * throws missingProperty only after the whole object has been read. If a key is repeated, the
     * later value overwrites the earlier one. For example, {"ttl":30,"sharedKeyset":{...}} fails
     * with missingProperty for orgKeysets.
     */
    override fun fromJson(reader: JsonReader): KusPubnubAuth {
        var ttl: Double? = null
        var sharedKeyset: KusKeysetToken? = null
        var orgKeysets: List<KusKeysetToken>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ttl = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ttl", "ttl", reader)

                1 -> sharedKeyset = kusKeysetTokenAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "sharedKeyset",
                        "sharedKeyset",
                        reader
                    )

                2 -> orgKeysets = listOfKusKeysetTokenAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "orgKeysets",
                        "orgKeysets",
                        reader
                    )

                // Unknown keys are skipped, so new server fields do not break parsing.
                // selectName gives -1 for a name not in options
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace leaves the reader just past this object, so an enclosing
        // adapter can continue from there.
        reader.endObject()

        return KusPubnubAuth(
            ttl = ttl ?: throw Util.missingProperty("ttl", "ttl", reader),
            sharedKeyset = sharedKeyset ?: throw Util.missingProperty(
                "sharedKeyset",
                "sharedKeyset",
                reader
            ),
            orgKeysets = orgKeysets ?: throw Util.missingProperty("orgKeysets", "orgKeysets", reader)
        )
    }

    /**
     * Values are written through the same three adapters that fromJson reads with, in the same key
     * order as options.
     */
    override fun toJson(writer: JsonWriter, value_: KusPubnubAuth?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ttl")
        doubleAdapter.toJson(writer, value_.ttl)
        writer.name("sharedKeyset")
        kusKeysetTokenAdapter.toJson(writer, value_.sharedKeyset)
        writer.name("orgKeysets")
        listOfKusKeysetTokenAdapter.toJson(writer, value_.orgKeysets)
        writer.endObject()
    }
}
