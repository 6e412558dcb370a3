/*
 * Abstract type with an empty body, so it adds no behavior.
 */
package com.pelririx.android.stats.logging;

public abstract class LogFilter {
}
