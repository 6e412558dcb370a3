/*
 * Holds no code: an abstract class whose body is empty.
 */
package com.pelririx.android.stats.logging;

public abstract class LogTarget {
}
