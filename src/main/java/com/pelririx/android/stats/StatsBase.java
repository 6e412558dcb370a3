/*
 * Abstract class with no members; it supplies no state or behavior.
 */
package com.pelririx.android.stats;

public abstract class StatsBase {
}
