// Stand-in for Gson's GsonBuilder (obfuscated name j_2): hands on to com.google.gson.GsonBuilder.
package com.google.gson

import java.lang.reflect.Type

class j_2 {
    private val builder = GsonBuilder()

    fun c(factory: TypeAdapterFactory) = apply { builder.registerTypeAdapterFactory(factory) }

    fun b(adapter: Any, type: Type) = apply { builder.registerTypeAdapter(type, adapter) }

    fun a(): Gson = builder.create()
}
