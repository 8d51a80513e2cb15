// Stand-in for the Twitter Kit SDK's models and Gson adapters (Tweet, BindingValues,
// BindingValuesAdapter, SafeListAdapter, SafeMapAdapter) and OkHttpClientHelper's certificate
// pinner (ClientSettings): only the fields the app reads.
package com.twitter.sdk.android.core.models

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type
import okhttp3.CertificatePinner

class Tweet {
    @SerializedName("id")
    val id: Long = 0

    @SerializedName(value = "full_text", alternate = ["text"])
    val text: String = ""

    @SerializedName("display_text_range")
    val displayTextRange: List<Int> = emptyList()

    @SerializedName("extended_entities")
    val extendedEntities: TweetEntities = TweetEntities()
}

class TweetEntities {
    @SerializedName("media")
    val media: List<Any> = emptyList()
}

class BindingValues(val values: Map<String, JsonElement> = emptyMap())

class BindingValuesAdapter : JsonDeserializer<BindingValues> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
        BindingValues(if (json.isJsonObject) json.asJsonObject.entrySet().associate { it.key to it.value } else emptyMap())
}

/** Reads a JSON null as an empty container instead of null. */
open class SafeAdapter(private val raw: Class<*>, private val empty: Any) : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!raw.isAssignableFrom(type.rawType)) return null
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            @Suppress("UNCHECKED_CAST")
            override fun read(reader: JsonReader): T = delegate.read(reader) ?: empty as T
        }
    }
}

class SafeListAdapter : SafeAdapter(List::class.java, emptyList<Any>())

class SafeMapAdapter : SafeAdapter(Map::class.java, emptyMap<Any, Any>())

object ClientSettings {
    /** No pins: the SDK's pinned certificates are not carried over. */
    fun defaultSetting() = CertificatePinner.DEFAULT
}
