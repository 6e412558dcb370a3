/*
 * Declares an empty abstract class; nothing is defined inside it.
 */
package com.pelririx.android.stats.logging;

public abstract class LogBuffer {
}
