/*
 * Wraps a stored value behind read and write functions. It also builds such accessors over
 * SharedPreferences, storing each value as JSON of a raw class that converts to and from its
 * model.
 */
package com.elnezo.cuebiqsdk.storage

import android.content.SharedPreferences
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.parsing.JsonParser

/** Maps a stored raw form to its model and back. */
class Conversion<R, M>(val toModel: (R) -> M, val fromModel: (M) -> R)

/** Reads and writes one stored value. */
class ResourceAccessor<T>(
    private val reader: () -> QTry<T, ElnezoError>,
    private val writer: (T) -> QTry<Unit, ElnezoError>
) {
    fun read(): QTry<T, ElnezoError> = reader()

    fun write(value: T): QTry<Unit, ElnezoError> = writer(value)

    /**
     * prefs is called on every read and write rather than once. A write converts to raw,
     * serializes and then commits synchronously. A commit that returns false trips check, and that
     * becomes a Generic failure, as does an exception thrown by either conversion.
     */
    companion object {
        /** The value as JSON of its raw form under [key]; a missing key reads as a failure. */
        fun <R, T> sharedPref(
            prefs: () -> SharedPreferences,
            key: String,
            parser: JsonParser,
            rawClass: Class<R>,
            conversion: Conversion<R, T>
        ): ResourceAccessor<T> = ResourceAccessor(
            reader = {
                QTry.success(prefs().getString(key, null))
                    .flatMap { json -> if (json == null) QTry.failure(ElnezoError.foundNullValue()) else QTry.success(json) }
                    .flatMap { json -> parser.fromJsonToObject(json, rawClass) }
                    .flatMap { raw -> QTry.catching { conversion.toModel(raw) } }
            },
            writer = { value ->
                QTry.catching { conversion.fromModel(value) }
                    .flatMap { raw -> parser.fromObjectToJson(raw, rawClass) }
                    .flatMap { json -> QTry.catching { check(prefs().edit().putString(key, json).commit()) } }
            }
        )
    }
}
