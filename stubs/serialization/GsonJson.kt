// Stand-in for kotlinx.serialization's Json, over Gson (the serialization compiler plugin is not in
// this build): serializer gives the deserializer for a type (its Java type), decodeFromString
// decodes a string with it.
package serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.javaType

class GsonJson(config: Config) {
    /** Json's builder flags; isLenient is the one Gson reads, and Gson skips unknown keys anyway. */
    class Config {
        var isLenient = false
        var explicitNulls = false
        var ignoreUnknownKeys = false
        var coerceInputValues = false
    }

    private val gson: Gson = GsonBuilder().apply { if (config.isLenient) setLenient() }.create()

    fun decodeFromString(deserializer: Any, string: String): Any? = gson.fromJson<Any?>(string, deserializer as Type)

    /** Json.Default: its serializersModule (the empty module) is not needed over Gson. */
    companion object Default {
        val serializersModule: Any? = null

        fun build(block: Config.() -> Unit) = GsonJson(Config().apply(block))

        @OptIn(ExperimentalStdlibApi::class)
        fun serializer(module: Any?, type: KType): Any = type.javaType
    }
}
