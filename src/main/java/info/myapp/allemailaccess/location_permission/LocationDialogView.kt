/*
 * Lays out a title, an HTML description and up to two buttons, with properties whose setters push
 * values straight into the inflated child views. A null button text hides that button, and each
 * text change re-checks whether the combined button labels are long enough to stack the buttons
 * vertically. Callback setters install the click listeners, so the buttons do nothing until those
 * are set.
 */
package info.myapp.allemailaccess.location_permission

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.base.extensions.setHtmlText

class LocationDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val descriptionView: TextView
    private val positiveButton: TextView
    private val negativeButton: TextView
    private val buttonContainer: LinearLayout

    var title: CharSequence = ""
        set(value) {
            titleView.text = value
            field = value
        }

    var description: CharSequence = ""
        set(value) {
            // The description is converted to a String, so any spans in the passed CharSequence
            // are dropped before setHtmlText renders it.
            descriptionView.setHtmlText(value.toString())
            field = value
        }

    var positiveButtonText: CharSequence? = null
        set(value) {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the container.
            when {
                (value != null) -> {
                    positiveButton.text = value
                    positiveButton.visibility = View.VISIBLE
                }
                else -> {
                    positiveButton.visibility = View.GONE
                }
            }
            field = value
            updateButtonLayout()
        }

    var onPositiveButtonClicked: (() -> Unit)? = null
        set(value) {
            // The listener captures this value; a null callback leaves a listener that does
            // nothing.
            positiveButton.setOnClickListener { onPositiveButtonClick(value) }
            field = value
        }

    var negativeButtonText: CharSequence? = null
        set(value) {
            when {
                (value != null) -> {
                    negativeButton.text = value
                    negativeButton.visibility = View.VISIBLE
                }
                else -> {
                    negativeButton.visibility = View.GONE
                }
            }
            field = value
            updateButtonLayout()
        }

    var onNegativeButtonClicked: (() -> Unit)? = null
        set(value) {
            negativeButton.setOnClickListener { onNegativeButtonClick(value) }
            field = value
        }

    init {
        val rootView = View.inflate(context, R.layout.content_location_dialog_view, this)

        titleView = rootView.findViewById(com.facebook.R.id.title)
        descriptionView = rootView.findViewById(R.id.description)
        positiveButton = rootView.findViewById(R.id.positiveButton)
        negativeButton = rootView.findViewById(R.id.negativeButton)
        buttonContainer = rootView.findViewById(R.id.buttonContainer)
    }

    private fun updateButtonLayout() {
        // Example: "Open location settings" (22) plus "Cancel" (6) gives 28 and stacks the
        // buttons; "Open settings" (13) plus "Not now" (7) gives 20 and leaves the layout alone.
        val totalButtonTextLength = (positiveButtonText?.length  ?: 0)  + (negativeButtonText?.length ?: 0)
        // Stack the buttons vertically once both button texts together reach 25 characters.
        if (totalButtonTextLength >= 25) {
            // Nothing here switches back to horizontal, so once stacked the buttons stay stacked
            // even if shorter texts are set later.
            buttonContainer.orientation = LinearLayout.VERTICAL
            // Each layout params object is changed and assigned back so the full-width sizes take
            // effect.
            buttonContainer.layoutParams = buttonContainer.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            positiveButton.layoutParams = positiveButton.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            negativeButton.layoutParams = negativeButton.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    companion object {
        private fun onPositiveButtonClick(function: (() -> Unit)?) {
            function?.invoke()
        }

        private fun onNegativeButtonClick(function: (() -> Unit)?) {
            function?.invoke()
        }
    }
}
