package com.calldorado.util

/** The text between two pattern marks becomes a link to url (the opt-in SDK's model). */
typealias LinkifyModel = com.calldorado.optin.model.LinkifyModel
