/*
 * Hosts BackgroundLocationDialogView in a titleless dialog and routes its buttons to the
 * constructor callbacks. The settings button runs onSettingsClicked and then dismisses. The cancel
 * button runs onCancelClicked and then dismisses, and cancelling the dialog by other means also
 * runs onCancelClicked through onCancel.
 */
package info.myapp.allemailaccess.location_permission

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import info.myapp.allemailaccess.R

/**
 * The callbacks are constructor arguments, not fragment arguments, so a dialog recreated through
 * the no-arg constructor has no callbacks.
 */
class BackgroundLocationDialog(
    private val onCancelClicked: (() -> Unit)? = null,
    private val onSettingsClicked: () -> Unit
) : DialogFragment() {

    /**
     * Cancelling does nothing here, and the settings button only dismisses, since its callback is
     * empty.
     */
    constructor() : this(null, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        onCancelClicked?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.content_background_location_dialog,
            container,
            false
        )
        view.findViewById<BackgroundLocationDialogView>(R.id.view).apply {
            // Bound references replace the view's default no-op actions and install its button
            // listeners.
            this.onCancelClicked = ::onCancelClick
            this.onSettingsClicked = ::onSettingsClick
        }

        return view
    }

    private fun onSettingsClick() {
        onSettingsClicked()
        dismiss()
    }

    private fun onCancelClick() {
        onCancelClicked?.invoke()
        dismiss()
    }
}
