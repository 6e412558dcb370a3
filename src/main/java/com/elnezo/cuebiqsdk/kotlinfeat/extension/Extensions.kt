/*
 * Small helpers for pairing two nullable values, swallowing exceptions into null, a checked cast
 * and date arithmetic.
 */
package com.elnezo.cuebiqsdk.kotlinfeat.extension

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.reflect.KClass

val UTC: TimeZone = TimeZone.getTimeZone("UTC")

data class Tuple2<out A, out B>(val value1: A, val value2: B)

/**
 * Null when either value is null: zip(1, null) is null, while zip(1, 2) is Tuple2(1, 2).
 */
fun <A : Any, B : Any> zip(a: A?, b: B?): Tuple2<A, B>? = if (a != null && b != null) Tuple2(a, b) else null

@JvmName("zipWith")
fun <A : Any, B : Any> A?.zip(other: B?): Tuple2<A, B>? = zip(this, other)

/** The value of [block], or null when it throws. */
fun <T> nullableCatching(block: () -> T?): T? = try {
    block()
} catch (e: Exception) {
    null
}

fun <T : Any> Any.filterIsInstanceOf(kClass: KClass<T>): T? =
    if (kClass.java.isInstance(this)) kClass.java.cast(this) else null

private fun Date.adding(field: Int, amount: Int): Date =
    Calendar.getInstance(UTC).apply { time = this@adding; add(field, amount) }.time

/**
 * Works in milliseconds: addSeconds(90) moves the date 90_000 ms later.
 */
fun Date.addSeconds(seconds: Long): Date = Date(time + seconds * 1_000)

fun Date.addHours(hours: Int): Date = adding(Calendar.HOUR_OF_DAY, hours)
