/*
 * An empty subclass of Translations.Base that adds no members of its own.
 */
package com.calldorado.translations

class StabilityMarker : Translations.Base() {
}
