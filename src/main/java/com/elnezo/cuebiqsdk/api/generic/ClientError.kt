package com.elnezo.cuebiqsdk.api.generic

/**
 * Errors of the api calls,
 * extending Exception so they can also be thrown
 */
sealed class ClientError(val errorMessage: String) : Exception(errorMessage) {
    /**
     * Single case for now; the message is passed to Exception so it shows up when thrown.
     */
    data class Failed(
        val _errorMessage: String
    ) : ClientError(_errorMessage)

    companion object {
        fun failed(_errorMessage: String): ClientError =
            Failed(_errorMessage)
    }
}
