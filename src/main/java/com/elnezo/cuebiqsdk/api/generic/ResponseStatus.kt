/*
 * Outcome of a response: success, or failure with an optional message.
 */
package com.elnezo.cuebiqsdk.api.generic

sealed class ResponseStatus {
    data class Failed(
      val message: String?
    ) : ResponseStatus()
    object Successful : ResponseStatus()
}
