/*
 * Empty abstract class; subclasses inherit only what Object provides.
 */
package com.pelririx.android.stats.logging;

public abstract class LogFormatter {
}
