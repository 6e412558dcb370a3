/*
 * Supplies fixed padding sizes as static values in ascending order: 1, 12, 18 and 20.
 */
package com.calldorado.ui;

public abstract class UiSizes {
    public static int getSmallPadding() {
        return 1;
    }

    public static int getMediumPadding() {
        return 12;
    }

    public static int getLargePadding() {
        return 18;
    }
	
	public static int getXLargePadding() {
		return 20;
	}
}
