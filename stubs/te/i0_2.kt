// Stand-in for kotlinx.serialization's Json (obfuscated name te.i0_2), over Gson: e0 gives the
// deserializer for a type (its Java type), a decodes a string with it.
package te

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.javaType

class i0_2(config: Config) {
    /** Json's builder flags; a (lenient) is the one Gson needs. */
    class Config {
        var a = false
        var b = false
        var c = false
        var e = false
    }

    private val gson: Gson = GsonBuilder().apply { if (config.a) setLenient() }.create()

    fun a(deserializer: Any, string: String): Any? = gson.fromJson<Any?>(string, deserializer as Type)

    companion object {
        fun d(block: Config.() -> Unit) = i0_2(Config().apply(block))

        @OptIn(ExperimentalStdlibApi::class)
        fun e0(module: Any?, type: KType): Any = type.javaType
    }
}
