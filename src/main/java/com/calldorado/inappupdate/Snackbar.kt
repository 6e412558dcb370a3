/*
 * Builds a bottom bar on Material's BaseTransientBottomBar whose whole content is a SnackbarView,
 * which also serves as its animation callback. make sets the message, duration and optional
 * anchor, and the action setters forward to the view and return the bar for chaining.
 */
package com.calldorado.inappupdate

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar

internal class Snackbar(parent: ViewGroup, private val contentView: SnackbarView)
    : BaseTransientBottomBar<Snackbar>(parent, /* content = */ contentView, /* contentViewCallback = */ contentView) {

    /**
     * Clears the base bar's own background and padding so that only the inflated layout's
     * appearance shows.
     */
    init {
        // Make the default snackbar background invisible
        view.setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
        view.setPadding(0, 0, 0, 0)
    }

    fun setPrimaryAction(@StringRes textRes: Int, onClick: (view: View) -> Unit) : Snackbar{
        contentView.setPrimaryActionRes(textRes, onClick)
        return this
    }

    fun setSecondaryAction(@StringRes textRes: Int, onClick: (view: View) -> Unit) : Snackbar{
        contentView.setSecondaryActionRes(textRes, onClick)
        return this
    }

    fun setMessage(message: String) : Snackbar{
        contentView.setMessage(message)
        return this
    }

    companion object {
        fun make(message: String, viewGroup: ViewGroup, anchorView: ViewGroup?, duration: Int): Snackbar {
            val contentView = SnackbarView(viewGroup.context)
            val snackbar = Snackbar(viewGroup, contentView)
                .setMessage(message)
                .setDuration(duration)

            // Without an anchor the bar sits at the bottom of the parent; make never shows the
            // bar, so the caller must call show.
            if(anchorView != null) {
                snackbar.setAnchorView(anchorView)
            }


            return snackbar
        }
    }
}
