/*
 * Builds the body of the background location dialog by inflating its layout into this frame and
 * choosing the description for the running Android version. The two callback properties are the
 * only way the buttons get click listeners. Each setter installs a listener on its button and
 * stores the callback that the getter returns.
 */
package info.myapp.allemailaccess.location_permission

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.base.extensions.setHtmlText

class BackgroundLocationDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val title: TextView
    private val description: TextView
    private val settingsButton: TextView
    private val cancelButton: TextView

    /**
     * These no-op defaults are only returned by the getters; no button listener exists until the
     * matching setter runs.
     */
    private var onSettingsClickedCallback: (() -> Unit)? = ::defaultSettingsAction
    private var onCancelClickedCallback: (() -> Unit)? = ::defaultCancelAction

    var onCancelClicked: (() -> Unit)?
        get() = onCancelClickedCallback
        set(value) {
            // The listener captures the value passed in, so setting the property again replaces
            // the action; setting null leaves a listener that does nothing.
            cancelButton.setOnClickListener { onCancelButtonClick(value) }
            onCancelClickedCallback = value
        }

    var onSettingsClicked: (() -> Unit)?
        get() = onSettingsClickedCallback
        set(value) {
            settingsButton.setOnClickListener { onSettingsButtonClick(value) }
            onSettingsClickedCallback = value
        }

    init {
        val rootView = View.inflate(context, R.layout.content_background_location_dialog_view, this)

        title = rootView.findViewById(com.facebook.R.id.title)
        description = rootView.findViewById(R.id.description)
        settingsButton = rootView.findViewById(R.id.positiveButton)
        cancelButton = rootView.findViewById(R.id.negativeButton)

        val appName = context.getString(R.string.app_name)
        // API 31 and later, then API 29 and later, each get their own text with the app name
        // filled in; older versions get a text that takes no app name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            description.setHtmlText(context.getString(R.string.background_location_description_api_31, appName))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            description.setHtmlText(context.getString(R.string.background_location_description_api_29, appName))
        } else {
            description.setHtmlText(context.getString(R.string.background_location_description_api_21))
        }
    }

    companion object {
        private fun onCancelButtonClick(function: (() -> Unit)?) {

            function?.invoke()
        }

        private fun onSettingsButtonClick(function: (() -> Unit)?) {

            function?.invoke()
        }

        private  fun defaultCancelAction() {}
        private  fun defaultSettingsAction() {}
    }
}
