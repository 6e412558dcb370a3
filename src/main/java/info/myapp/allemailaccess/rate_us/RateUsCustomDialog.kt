/*
 * A star-rating dialog whose submit button sets a flag in the default shared preferences and then,
 * depending on the rating, opens the store listing or shows a thank-you toast; it closes in every
 * case.
 */
package info.myapp.allemailaccess.rate_us

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.preference.PreferenceManager
import info.myapp.allemailaccess.R

/**
 * Asks the user to rate the app: four or five stars open the app's store page, fewer thank the
 * user for the feedback. A given rating is recorded ("alreadyContributed"), which ends the
 * automatic prompts.
 */
class RateUsCustomDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate_us)
        val ratingBar = findViewById<RatingBar>(R.id.rate_us_rating)
        // Later only closes the dialog, so nothing is recorded.
        findViewById<TextView>(R.id.rate_us_later).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.rate_us_submit).setOnClickListener {
            // Zero stars save nothing; any rating above zero sets the flag, whether or not it also
            // leads to the store.
            if (ratingBar.rating > 0) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alreadyContributed", true).apply()
            }
            // Example: 4 or 5 stars open the store page, 2 stars show the toast, and 0 stars only
            // closes the dialog.
            if (ratingBar.rating >= 4) {
                // The dialog's context need not be an activity, and starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else if (ratingBar.rating > 0) {
                Toast.makeText(context, R.string.rate_us_thanks, Toast.LENGTH_SHORT).show()
            }
            dismiss()
        }
    }

    companion object {
        private const val STORE_URL = "https://play.google.com/store/apps/details?id="
    }
}
