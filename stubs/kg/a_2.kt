// Stand-in for Retrofit's GsonConverterFactory.create (obfuscated name kg.a_2).
package kg

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

fun a_2(gson: Gson): Converter.Factory = GsonConverterFactory.create(gson)
