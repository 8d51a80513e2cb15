/*
 * A Retrofit converter that reads a response body as a string and decodes it into the type
 * described by kType. It uses one shared JSON setup that is lenient, ignores unknown keys and
 * coerces invalid values.
 */
package app.serialization

import java.io.IOException
import kotlin.reflect.KType
import okhttp3.ResponseBody
import retrofit2.Converter
import serialization.GsonJson

internal class JsonResponseBodyConverter<T : Any>(
    private val kType: KType
) : Converter<ResponseBody, T> {
    companion object {
        private val json = GsonJson.build {
            ignoreUnknownKeys = true
            isLenient = true
            explicitNulls = false
            coerceInputValues = true
        }
    }

    @Throws(IOException::class)
    override fun convert(value: ResponseBody?): T? {
        // `use` closes the body even when decoding throws; a null body yields null.
        value.use { responseBody ->
            val bodyString = responseBody?.string() ?: return null
            // The cast to T is unchecked, so a mismatch only fails where the caller uses the
            // result.
            return json.decodeFromString(GsonJson.serializer(GsonJson.Default.serializersModule, kType), bodyString) as T
        }
    }
}
