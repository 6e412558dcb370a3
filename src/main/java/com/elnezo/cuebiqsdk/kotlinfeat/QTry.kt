/*
 * Holds either a Success with a value or a Failure with an error. Chained steps skip everything
 * after the first failure, which passes through unchanged. catching bridges from code that throws,
 * map, flatMap, filterOr and filterNotNull build the chains, and success, getOrNull and getOr read
 * the final outcome.
 */
package com.elnezo.cuebiqsdk.kotlinfeat

/**
 * Result of an operation: a value, or the error that stopped it. Exceptions are caught into
 * failures by [catching] instead of being thrown.
 */
sealed class QTry<out T, out E> {

    data class Success<out T>(val value: T) : QTry<T, Nothing>()
    data class Failure<out E>(val error: E) : QTry<Nothing, E>()

    companion object {
        /**
         * Fixing the error type to ElnezoError lets a success fit directly where a QTry with that
         * error type is expected.
         */
        fun <T> success(value: T): QTry<T, ElnezoError> = Success(value)

        fun <E> failure(error: E): QTry<Nothing, E> = Failure(error)

        fun <T> catching(block: () -> T): QTry<T, ElnezoError> = catching({ ElnezoError.generic(it) }, block)

        /**
         * Only Exception is caught; an Error thrown by block escapes to the caller.
         */
        fun <T, E> catching(onError: (Exception) -> E, block: () -> T): QTry<T, E> =
            try {
                Success(block())
            } catch (e: Exception) {
                Failure(onError(e))
            }
    }

    fun <U> map(f: (T) -> U): QTry<U, E> = when (this) {
        is Success -> Success(f(value))
        is Failure -> this
    }

    fun <U> flatMap(f: (T) -> QTry<U, @UnsafeVariance E>): QTry<U, E> = when (this) {
        is Success -> f(value)
        is Failure -> this
    }

    fun onSuccess(f: (T) -> Unit): QTry<T, E> = also { if (it is Success) f(it.value) }

    fun onFailure(f: (E) -> Unit): QTry<T, E> = also { if (it is Failure) f(it.error) }

    /**
     * A Success that fails predicate becomes Failure(error()), and error is evaluated only in that
     * case.
     */
    fun filterOr(error: () -> @UnsafeVariance E, predicate: (T) -> Boolean): QTry<T, E> = when (this) {
        is Success -> if (predicate(value)) this else Failure(error())
        is Failure -> this
    }

    fun success(): T? = (this as? Success)?.value

    fun getOrNull(): T? = success()

    fun getOr(f: (E) -> @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Failure -> f(error)
    }
}

/**
 * Success(null) becomes Failure(error), so a missing value can continue a chain as a failure.
 */
fun <T : Any, E> QTry<T?, E>.filterNotNull(error: E): QTry<T, E> =
    when (this) {
        is QTry.Success -> value?.let { QTry.Success(it) } ?: QTry.Failure(error)
        is QTry.Failure -> this
    }
