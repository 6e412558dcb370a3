/*
 * Exception types carrying only a message, for failures during initialization and for ad units.
 */
package com.pelririx.android.stats.exceptions

class InitException(message: String) : Exception(message)

class AdUnitException(message: String) : Exception(message)
