package com.calldorado.util

import android.graphics.Color

object ViewUtil {
    /** The colour with each of red, green and blue scaled by factor (below 1 darkens), alpha kept. */
    @JvmStatic
    fun adjustColor(color: Int, factor: Float): Int {
        // Each channel is clamped after scaling, so 200 with factor 1.5 gives 300, which becomes
        // 255. toInt truncates, so 101 with 0.5 gives 50.
        fun scale(channel: Int) = (channel * factor).toInt().coerceIn(0, 255)
        return Color.argb(Color.alpha(color), scale(Color.red(color)), scale(Color.green(color)), scale(Color.blue(color)))
    }
}
