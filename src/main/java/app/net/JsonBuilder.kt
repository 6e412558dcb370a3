package app.net

import org.json.JSONObject

class JsonBuilder() : JSONObject() {

    constructor(builder: JsonBuilder.() -> Unit) : this() {
        builder.invoke(this)
    }

    /**
     * put's JSONException is unchecked in Kotlin, so it escapes without a throws clause.
     */
    fun putNested(builder: JsonBuilder.() -> Unit, key: String) {
        val jsonBuilder = JsonBuilder()
        builder.invoke(jsonBuilder)
        // The nested object is filled by the callback before it is stored under key.
        put(key, jsonBuilder as Any)
    }
}
