/*
 * A dialog whose title, message and two button texts come from a CalendarBuilder, the only way to
 * create it. The dialog keeps the builder itself and reads its values in onCreate, which runs on
 * the first show.
 */
package info.myapp.allemailaccess.calendar.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.DialogCalendarConfirmationBinding

/**
 * A two-button question; either button closes it after calling its action.
 */
class CalendarConfirmationDialog private constructor(context: Context, private val builder: CalendarBuilder) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: DialogCalendarConfirmationBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.dialog_calendar_confirmation, null, false)
        setContentView(binding.root)
        binding.dialogCalendarTitle.text = builder.titleText
        binding.dialogCalendarMessage.text = builder.messageText
        binding.dialogCalendarPositive.text = builder.positiveText
        binding.dialogCalendarNegative.text = builder.negativeText
        binding.dialogCalendarPositive.setOnClickListener {
            // Dismissed before the action runs, so an action that opens another dialog or leaves
            // the screen does so with this one already closing.
            dismiss()
            // With no callback set, each button only closes the dialog.
            builder.actions?.onPositiveActionPressed()
        }
        binding.dialogCalendarNegative.setOnClickListener {
            dismiss()
            builder.actions?.onNegativeActionPressed()
        }
    }

    class CalendarBuilder {
        /**
         * Empty until set, so a builder used without setters shows blank labels.
         */
        var titleText = ""
        var messageText = ""
        var positiveText = ""
        var negativeText = ""
        var actions: ICalendarDialogActions? = null

        fun setTitleText(text: String) = apply { titleText = text }
        fun setMessageText(text: String) = apply { messageText = text }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setActionCallback(callback: ICalendarDialogActions) = apply { actions = callback }
        /**
         * The dialog reads the builder at first show, so setters called after build and before
         * show still take effect.
         */
        fun build(context: Context) = CalendarConfirmationDialog(context, this)
    }
}
