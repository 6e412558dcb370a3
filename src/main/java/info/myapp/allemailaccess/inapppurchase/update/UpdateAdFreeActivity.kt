/*
 * Shows the upgrade screen. Its message carries a tappable link to the subscriptions page, and
 * both the banner image and the upgrade button close the screen. setupViewModel starts collecting
 * the view model's state before asking it to refresh the premium type. Each emitted state rebuilds
 * the message through updatePremiumText and setLinkText.
 */
package info.myapp.allemailaccess.inapppurchase.update

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.buy_ad_free.billing.model.PremiumType
import info.myapp.allemailaccess.utilities.openSubscriptions
import kotlinx.coroutines.launch

class UpdateAdFreeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_ad_free)

        supportActionBar?.hide()
        setupViewModel()
        setupClickListeners()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[UpdateAdFreeViewModel::class.java]

        // A StateFlow hands over its current value first, so the message is drawn from the initial
        // state and again whenever the refresh publishes a different one.
        lifecycle.coroutineScope.launch {
            viewModel?.apply {

                state.collect {
                    it.render(this@UpdateAdFreeActivity)
                }
            }
        }
        viewModel?.refreshPremiumState()
    }
    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.imageviewUpgradeBanner)?.setOnClickListener { onIconClick(it) }
        findViewById<Button>(R.id.btnUpgrade)?.setOnClickListener { onButtonClick(it) }
    }

    private var viewModel: UpdateAdFreeViewModel? = null

    private fun UpdateAdFreeViewState.render(activity: UpdateAdFreeActivity) {
        activity.updatePremiumText(this)
    }

    private fun onButtonClick(view: View) {
        finish()
    }

    private fun onIconClick(view: View) {
        finish()
    }

    private fun updatePremiumText(viewState: UpdateAdFreeViewState) {
        val text = if (viewState.premiumState == PremiumType.SUBSCRIPTION_PREMIUM) {
            this.getString(R.string.update_ad_free_message)
        } else {
            this.getString(R.string.update_ad_free_message)
        }
        setLinkText(text)
    }

    /**
     * The text marks the link with [link] and [/link]. start is taken from the raw text and end
     * from the text with [link] already removed, so both index the final text. Example: "Go
     * [link]here[/link] now" gives start 3, end 7 and the shown text "Go here now" with "here"
     * linked. If a marker is missing, an index is -1, setSpan throws and the catch shows the raw
     * text with its markers.
     */
    private fun setLinkText(baseText: String) {
        val textView = findViewById<TextView>(R.id.textViewUpgradeText)
        try {
            val text: CharSequence
            val start = baseText.indexOf("[link]")
            val baseCleaned = baseText.replace("[link]", "")
            val end = baseCleaned.indexOf("[/link]")
            text = baseCleaned.replace("[/link]", "")
            val spanText: Spannable = SpannableString(text)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    this@UpdateAdFreeActivity.openSubscriptions()
                }
            }
            spanText.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanText.setSpan(
                ForegroundColorSpan(
                    resources.getColor(R.color.colorPrimary)
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Without LinkMovementMethod the ClickableSpan would not receive taps; the transparent
            // highlight below stops the tapped link from being shaded.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setText(spanText, TextView.BufferType.SPANNABLE)
            textView.highlightColor = Color.TRANSPARENT
        } catch (e: Exception) {
            textView.text = baseText
        }
    }

}
