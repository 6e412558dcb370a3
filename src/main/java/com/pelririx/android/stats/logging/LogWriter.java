/*
 * An abstract class with nothing declared in its body.
 */
package com.pelririx.android.stats.logging;

public abstract class LogWriter {
}
