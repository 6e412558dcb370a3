/*
 * Holds one CalendarEventDetailsFragment and sends both the system back and the back image through
 * performBack. When mPerformBack is false, performBack leaves at once; otherwise it asks before
 * dropping the changes. Leaving goes through the fragment's navigateToMainScreen, or finish when
 * no editor is found.
 */
package info.myapp.allemailaccess.calendar.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.ActivityEventDetailsBinding

/**
 * Hosts the event editor; the intent's extras ("event", "fromPager", "notification") become the
 * editor's arguments. Back asks before dropping typed text (mPerformBack).
 */
class CalendarEventDetailsActivity : AppCompatActivity() {
    lateinit var binding: ActivityEventDetailsBinding

    companion object {
        /**
         * Kept on the companion object, so one value is shared by every instance and survives the
         * activity being recreated.
         */
        var mPerformBack = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_event_details)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            // Cleared on a fresh start so a value left from an earlier editing session doesn't
            // prompt this one.
            mPerformBack = false
            supportFragmentManager.beginTransaction()
                .replace(R.id.event_details_frameContainer, CalendarEventDetailsFragment().apply { arguments = intent.extras })
                .commit()
        }
        // Registered with this activity as owner, so it is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = performBack()
        })
        binding.eventDetailsImgBack.setOnClickListener { performBack() }
    }

    private fun performBack() {
        val editor = supportFragmentManager.findFragmentById(R.id.event_details_frameContainer) as? CalendarEventDetailsFragment
        if (!mPerformBack) {
            editor?.navigateToMainScreen() ?: finish()
            return
        }
        CalendarConfirmationDialog.CalendarBuilder()
            .setTitleText(getString(R.string.warning))
            .setMessageText(getString(R.string.are_you_sure_you_don_t_want_to_save_your_changes))
            .setNegativeText(getString(R.string.yes))
            .setPositiveText(getString(R.string.no))
            .setActionCallback(object : ICalendarDialogActions {
                override fun onPositiveActionPressed() {}

                override fun onNegativeActionPressed() {
                    // Cleared before leaving so a later back press doesn't ask again.
                    mPerformBack = false
                    editor?.navigateToMainScreen() ?: finish()
                }
            })
            .build(this)
            .show()
    }
}
