/*
 * Shows a guided tour that highlights four parts of the onboarding layout, one after another, each
 * with a short explanation text. The views are taken from the view binding, so the layout must be
 * inflated and set before the tour is built. When the tour starts, a flag is stored through Util.
 * The activity closes itself once the last step has been dismissed.
 */
package info.myapp.allemailaccess.onboarding

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.ActivityOnboardingBinding
import info.myapp.allemailaccess.utilities.Util
import info.myapp.allemailaccess.utilities.hasRequiredPermissions
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.OnCompleteListener

class OnBoardingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOnboardingBinding


    private fun initView() {

        // The first step sets neither a title style nor a focus shape, so the library's defaults
        // apply to it.
        val showCaseOfMenu = FancyShowCaseView.Builder(this)
            .title(getString(R.string.introduction_text))
            .focusOn(binding.ivMenu)
            .build()

        val showCaseCallAndContact = FancyShowCaseView.Builder(this)
            .title(getString(R.string.trigger_contacts_and_calls))
            .titleStyle(R.style.DescriptionText, Gravity.CENTER)
            .focusOn(binding.callLogContactsTrigger)
            .build()

        val showCaseAddSource = FancyShowCaseView.Builder(this)
            .title(getString(R.string.you_can_add_source_account))
            .titleStyle(R.style.DescriptionText, Gravity.CENTER)
            .focusShape(FocusShape.ROUNDED_RECTANGLE)
            .roundRectRadius(90)
            .focusOn(binding.itemProvidersLayout.gmailTriggerLayout)
            .build()

        val showCaseReminders = FancyShowCaseView.Builder(this)
            .title(getString(R.string.allows_you_to_create_reminders))
            .titleStyle(R.style.DescriptionText, Gravity.CENTER)
            .focusShape(FocusShape.ROUNDED_RECTANGLE)
            .roundRectRadius(90)
            .focusOn(binding.emailReminderLayout)
            .build()

        // add each showCase in FancyShowCaseQueue
        val queue = FancyShowCaseQueue()
            .add(showCaseOfMenu)
            .add(showCaseCallAndContact)
            .add(showCaseAddSource)
            .add(showCaseReminders)

        // show all showcase view one by one
        queue.show()

        // The flag is saved as soon as the tour starts, not when it ends, so it is set even if the
        // user leaves before the last step.
        Util.setShowCaseFreshInstall(this, true)

        // The listener is attached after show() is called, and completion finishes the activity,
        // returning the user to whatever screen started it.
        queue.completeListener = object : OnCompleteListener {
            override fun onComplete() {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding and content view are set up before initView(), because every showcase focuses on
        // a view taken from this binding.
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Util.applyWindowColors(this)
        initView()

        // Check required permissions
        this.hasRequiredPermissions()
    }

}
