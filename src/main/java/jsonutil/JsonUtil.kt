package jsonutil

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The object under key, searched breadth-first through nested objects and arrays, so a direct
 * child wins over a deeper one: API answers nest the wanted object at varying depths.
 */
fun getJsonObject(key: String, json: Any?): JSONObject? = find(key, json) { it is JSONObject } as JSONObject?

/** The array under key, searched like [getJsonObject]. */
fun getJsonArray(key: String, json: Any?): JSONArray? = find(key, json) { it is JSONArray } as JSONArray?

private fun find(key: String, json: Any?, wanted: (Any?) -> Boolean): Any? {
    val queue = ArrayDeque<Any?>().apply { add(json) }
    while (queue.isNotEmpty()) {
        when (val node = queue.removeFirst()) {
            is JSONObject -> {
                node.opt(key).takeIf(wanted)?.let { return it }
                for (name in node.keys()) queue.add(node.opt(name))
            }
            is JSONArray -> for (i in 0 until node.length()) queue.add(node.opt(i))
        }
    }
    return null
}

/** A JSON object text as nested maps and lists (JSON nulls left out); null when it is not one. */
fun jsonToMap(json: String): Map<String, Any>? =
    runCatching { JSONTokener(json).nextValue() as? JSONObject }.getOrNull()?.let { toMap(it) }

private fun toMap(obj: JSONObject): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    for (name in obj.keys()) toValue(obj.opt(name))?.let { map[name] = it }
    return map
}

private fun toValue(value: Any?): Any? = when (value) {
    is JSONObject -> toMap(value)
    is JSONArray -> List(value.length()) { toValue(value.opt(it)) }
    JSONObject.NULL -> null
    else -> value
}
