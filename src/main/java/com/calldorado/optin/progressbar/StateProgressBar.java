/*
 * A progress bar that takes the horizontal Material style through its four-argument super
 * constructor.
 */
package com.calldorado.optin.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar showing how far the user is through the opt-in pages.
 */
public class StateProgressBar extends ProgressBar {

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_Material_ProgressBar_Horizontal);
    }

    /** Shows page current (zero-based) of total. */
    public void setStates(int current, int total) {
        // A total of 0 becomes a maximum of 1. For example, current 2 of total 5 shows progress 3
        // of 5.
        setMax(Math.max(total, 1));
        setProgress(current + 1);
    }
}
