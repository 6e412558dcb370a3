/*
 * Shows a modal dialog with no title that announces a new template feature. The header and message
 * text come from string resources.
 */
package info.myapp.allemailaccess.helper

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import info.myapp.allemailaccess.R

class DialogsUtils {
    fun newTemplateFeature(context: Context) {
        val dialog = Dialog(context, R.style.CdoAlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so back presses and taps outside are ignored; only the two buttons close
        // the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_new_template)
        // The lookups must run after setContentView; before it they return null, and the text
        // assignments below would throw.
        val message = dialog.findViewById<TextView>(R.id.new_theme_msg_textview)
        val header = dialog.findViewById<TextView>(R.id.new_theme_header_textview)
        message.text = context.getString(R.string.calldorado_special_app_feature_new_theme_text)
        header.text = context.getString(R.string.calldorado_special_app_feature_new_theme_header)
        val okButton: TextView = dialog.findViewById(R.id.confirm_button)
        val cancelButton: TextView = dialog.findViewById(R.id.cancel_button)
        // Both buttons only dismiss the dialog, so the caller cannot tell which one was pressed.
        okButton.setOnClickListener { d: View? -> dialog.dismiss() }
        cancelButton.setOnClickListener { d: View? -> dialog.dismiss() }
        dialog.show()
    }
}
