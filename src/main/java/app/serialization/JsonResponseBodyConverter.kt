package app.serialization

import hf.b_2
import java.io.IOException
import okhttp3.ResponseBody
import qe.q_2
import retrofit2.Converter
import te.i0_2

internal class JsonResponseBodyConverter<T : Any>(
    private val kType: q_2
) : Converter<ResponseBody, T> {
    companion object {
        private val json = i0_2.d {
            c = true
            a = true
            b = false
            e = true
        }
    }

    @Throws(IOException::class)
    override fun convert(value: ResponseBody?): T? {
        // use closes the body after reading or when parsing throws; a null body yields null.
        value.use { responseBody ->
            val bodyString = responseBody?.string() ?: return null
            return json.a(i0_2.e0(b_2.d.b, kType), bodyString) as T
        }
    }
}
