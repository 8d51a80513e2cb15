// Stand-in for OkHttp under renamed names (httpclient.*): aliases of the okhttp3 classes, with
// RequestBody.create and MediaType.parse in the argument order the callers use.
package httpclient

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

typealias HttpClient = okhttp3.OkHttpClient
typealias HttpResponse = okhttp3.Response
typealias RequestBuilder = okhttp3.Request.Builder

object HttpRequestBody {
    fun create(content: String, contentType: MediaType?): RequestBody = content.toRequestBody(contentType)
}

object MediaTypes {
    fun parse(value: String): MediaType? = value.toMediaTypeOrNull()
}
