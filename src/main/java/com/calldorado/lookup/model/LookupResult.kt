package com.calldorado.lookup.model

/** One result of a number lookup. */
data class LookupResult(val number: String, val name: String?)
