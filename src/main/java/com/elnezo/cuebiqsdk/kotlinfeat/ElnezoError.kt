/*
 * Lists the ways an SDK operation can fail. Each case carries the detail it needs: a caught
 * exception, a message, a parameter name or the time of the next settings pull.
 */
package com.elnezo.cuebiqsdk.kotlinfeat

import java.util.Date

/**
 * Errors of the SDK, each case naming what went wrong.
 */
sealed class ElnezoError {
    data class Generic(val exception: Exception) : ElnezoError()
    data class Parsing(val exception: Exception) : ElnezoError()
    data class Network(val message: String) : ElnezoError()
    data class MissingMandatoryParam(val name: String) : ElnezoError()
    data class ParamNotChanged(val name: String) : ElnezoError()
    /**
     * nextAt tells the caller when a pull becomes due.
     */
    data class NoNeedToPullSettings(val nextAt: Date) : ElnezoError()
    object GaidUnavailable : ElnezoError()
    object FoundNullValue : ElnezoError()
    object Accessor : ElnezoError()
    object MissingAppKey : ElnezoError()
    object NotAllowed : ElnezoError()

    /**
     * The factories are typed as ElnezoError rather than as the case class. So
     * QTry.failure(ElnezoError.network(m)) infers ElnezoError as its error type and fits wherever
     * that type is expected.
     */
    companion object {
        fun generic(exception: Exception): ElnezoError = Generic(exception)
        fun parsing(exception: Exception): ElnezoError = Parsing(exception)
        fun network(message: String): ElnezoError = Network(message)
        fun missingMandatoryParam(name: String): ElnezoError = MissingMandatoryParam(name)
        fun paramNotChanged(name: String): ElnezoError = ParamNotChanged(name)
        fun noNeedToPullSettings(nextAt: Date): ElnezoError = NoNeedToPullSettings(nextAt)
        fun gaidUnavailable(): ElnezoError = GaidUnavailable
        fun foundNullValue(): ElnezoError = FoundNullValue
        fun accessor(): ElnezoError = Accessor
        fun missingAppKey(): ElnezoError = MissingAppKey
        fun notAllowed(): ElnezoError = NotAllowed
    }
}
