/*
 * Wraps a map from name to value; an unknown name, or one in different case, returns null.
 */
package lookup

/** Finds an enum constant by the name it is reported under. */
open class EnumLookup<T>(private val byName: Map<String, T>) {
    fun fromName(name: String): T? = byName[name]
}
