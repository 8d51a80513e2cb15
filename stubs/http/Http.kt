// Stand-in for OkHttp under renamed names (http.*): the client is kf.m0_2, the builder okhttp3's.
package http

typealias HttpClientBuilder = kf.m0_2
typealias RequestBuilder = okhttp3.Request.Builder
