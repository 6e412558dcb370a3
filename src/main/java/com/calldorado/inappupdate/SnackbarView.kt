/*
 * Layout-backed content view for Snackbar: it inflates its layout into itself, then fills in the
 * message and up to two action buttons by id. Each action setter has a string-resource form that
 * resolves the text through the context and delegates to the string form, and setting an action
 * also makes its button visible.
 */
package com.calldorado.inappupdate

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.ContentViewCallback

@SuppressLint("ViewConstructor")
internal class SnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0)
    : ConstraintLayout(context, attrs ,defStyleAttr), ContentViewCallback {

    init {
        // Inflated in init, so every findViewById below looks up ids inside this layout.
        inflate(context, R.layout.inapp_update_snackbar, this)
    }

    fun setPrimaryActionRes(@StringRes textRes: Int, onClick: (view: View) -> Unit) : SnackbarView{
        setPrimaryAction(context.getString(textRes), onClick)
        return this
    }

    fun setPrimaryAction(text: String, onClick: (view: View) -> Unit) : SnackbarView{
        val btnAction = findViewById<Button>(R.id.inapp_update_primary_action)
        // Replaces any earlier click listener, so calling the setter again rebinds the button.
        btnAction.setOnClickListener { onClick(it) }
        btnAction.text = text
        btnAction.visibility = View.VISIBLE
        return this
    }

    fun setSecondaryActionRes(@StringRes textRes: Int, onClick: (view: View) -> Unit) : SnackbarView{
        setSecondaryAction(context.getString(textRes), onClick)
        return this
    }

    fun setSecondaryAction(text: String, onClick: (view: View) -> Unit) : SnackbarView{
        val btnAction = findViewById<Button>(R.id.inapp_update_secondary_action)
        btnAction.setOnClickListener onClick@{ onClick(it) }
        btnAction.text = text
        btnAction.visibility = View.VISIBLE
        return this
    }

    fun setText(@StringRes textRes: Int) {
        setMessage(context.getString(textRes))
    }

    fun setMessage(text: String) : SnackbarView{
        findViewById<TextView>(R.id.inapp_update_message).text = text
        return this
    }

    /**
     * Left empty, so the message and buttons are not animated separately; the bar's own show and
     * hide animation still runs.
     */
    override fun animateContentIn(delay: Int, duration: Int) {}
    override fun animateContentOut(delay: Int, duration: Int) {}
}
