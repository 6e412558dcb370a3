/*
 * Each getter reads a colour the app stored with Calldorado.l and falls back to a fixed default
 * when none was stored: black card text, white primary and card background, and a fixed accent for
 * buttons.
 */
package com.calldorado

import android.content.Context
import android.graphics.Color

/** The colours of the SDK's cards, from the colours the app set (Calldorado.l). */
class ColorCustomization(private val context: Context) {
    fun getCardTextColor() = Calldorado.getColor(context, Calldorado.ColorElement.MainTextColor, Color.BLACK)

    fun getPrimaryColor() = Calldorado.getColor(context, Calldorado.ColorElement.MainColor, Color.WHITE)

    /**
     * Reads through the context passed in rather than the one the object holds; both reach the
     * same preferences.
     */
    fun getButtonColor(context: Context) = Calldorado.getColor(context, Calldorado.ColorElement.AccentColor, Color.parseColor("#008156"))

    fun getCardBackgroundColor() = Calldorado.getColor(context, Calldorado.ColorElement.FeatureBgColor, Color.WHITE)
}
