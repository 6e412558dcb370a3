package com.calldorado.optin.model

/** A piece of text to turn into a link: the pattern that marks it, its URL and the event logged on a click. */
data class LinkifyModel(val pattern: String, val url: String, val logEvent: String?)
