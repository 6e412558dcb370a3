/*
 * Shows a titleless dialog with a given title, description and up to two buttons, handing these to
 * LocationDialogView. Each button dismisses the dialog first and then runs its callback.
 * Cancelling the dialog any other way runs the negative callback through onCancel.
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
 * The texts and callbacks are constructor arguments, so a dialog that the system recreates through
 * the no-arg constructor has no texts and no callbacks.
 */
class LocationDialog(
    private val title: CharSequence,
    private val description: CharSequence,
    private val negativeButtonText: CharSequence? = null,
    private val positiveButtonText: CharSequence? = null,
    private val onNegativeButtonClicked: (() -> Unit)? = null,
    private val onPositiveButtonClicked: (() -> Unit)? = null
) : DialogFragment() {

    /**
     * With empty texts and no button texts, the view hides both buttons.
     */
    constructor() : this("", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        onNegativeButtonClicked?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.content_location_dialog,
            container,
            false
        )

        // The negative button text is set before the positive one. Each text setter recomputes the
        // button layout, and only the second call sees both lengths.
        view.findViewById<LocationDialogView>(R.id.locationDialogView).apply {
            title = this@LocationDialog.title
            description = this@LocationDialog.description
            negativeButtonText = this@LocationDialog.negativeButtonText
            onNegativeButtonClicked = ::onNegativeClick
            positiveButtonText = this@LocationDialog.positiveButtonText
            onPositiveButtonClicked = ::onPositiveClick
        }

        return view
    }

    private fun onPositiveClick() {
        // Dismissing happens before the callback here, the reverse of BackgroundLocationDialog.
        dismiss()
        onPositiveButtonClicked?.invoke()
    }

    private fun onNegativeClick() {
        dismiss()
        onNegativeButtonClicked?.invoke()
    }
}
