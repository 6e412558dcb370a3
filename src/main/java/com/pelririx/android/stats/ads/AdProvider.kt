/*
 * Base class that holds only a name, which subclasses supply.
 */
package com.pelririx.android.stats.ads

abstract class AdProvider(val name: String) {
}
