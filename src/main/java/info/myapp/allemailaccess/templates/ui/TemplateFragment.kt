/*
 * Shows the user's saved email templates in a list and lets them open, add or delete one.
 * onCreateView inflates the binding, and every onResume sets up the banner and calls initView.
 * initView builds the adapter, subscribes it to the view model's template flow and adds two
 * default templates on the first visit. Clicks on list items go through templateClickListener to
 * showTemplate or to the delete dialog. Back navigation goes to HomeFragment.
 */
package info.myapp.allemailaccess.templates.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.calldorado.Calldorado
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplateIcon
import info.myapp.allemailaccess.adapter.template.TemplateClickListener
import info.myapp.allemailaccess.adapter.template.TemplatesAdapter
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.databinding.FragmentTemplateBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import info.myapp.allemailaccess.templates.data.Template
import info.myapp.allemailaccess.templates.data.TemplateIcon
import info.myapp.allemailaccess.utilities.dpToPx
import info.myapp.allemailaccess.utilities.getScreenHeight
import info.myapp.allemailaccess.utilities.setupAdFreeBanner
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.ceil

class TemplateFragment : BaseFragment() {

    companion object {
        const val ADD_TEMPLATE_PRESSED = "add_template_pressed"
    }

    private val templateViewModel by viewModel<TemplateViewModel>()

    private lateinit var binding: FragmentTemplateBinding

    private lateinit var templatesAdapter: TemplatesAdapter

    private fun initView() {
        // If the fragment is not attached there is no context, so nothing is set up and
        // templatesAdapter stays unassigned.
        val context = context ?: return
        binding.addTemplateLayout.setOnClickListener { showNewTemplateScreen() }
        binding.templateListView.layoutManager = LinearLayoutManager(context)
        // One slot per 90 dp of screen height, rounded up: on a 2000 px screen where 90 dp is 270
        // px, 2000 / 270 ≈ 7.4 becomes 8.
        val maxTemplateCountWithAds =
            ceil(context.getScreenHeight() / 90.dpToPx()).toInt()
        templatesAdapter =
            TemplatesAdapter(maxTemplateCountWithAds, this@TemplateFragment, templateClickListener)
        binding.templateListView.adapter = templatesAdapter

        // The adapter only receives data from this flow, so adds and deletes appear only when the
        // view model emits a new list. Each list is shown in the reverse of the order it is
        // emitted.
        templateViewModel.templateList.onEach { templates ->
            templatesAdapter.setData(templates.asReversed().map {
                EmailTemplate(it.id, it.title, it.content,
                    when (it.icon) {
                        TemplateIcon.SICK_NOTICE -> EmailTemplateIcon.SICK_NOTICE
                        TemplateIcon.OUT_OFF_OFFICE -> EmailTemplateIcon.OUT_OFF_OFFICE
                        TemplateIcon.DEFAULT -> EmailTemplateIcon.DEFAULT
                    }
                )
            })
        }.launchIn(lifecycleScope)

        // Seed the default templates the first time this screen is shown
        if (!templateViewModel.getTemplateScreenShown()) {
            lifecycleScope.launch {
                templateViewModel.addTemplate(
                    Template(
                        title = getString(R.string.out_office_template),
                        content = getString(R.string.out_office_text),
                        icon = TemplateIcon.OUT_OFF_OFFICE
                    )
                )
                templateViewModel.addTemplate(
                    Template(
                        title = getString(R.string.sick_notice_template),
                        content = getString(R.string.sick_notice_text),
                        icon = TemplateIcon.SICK_NOTICE
                    )
                )
            }
            // Seeding runs only while the stored flag is false, and this call sets it to true.
            templateViewModel.setTemplateScreenShown(true)
        }
    }

    private val templateClickListener = object : TemplateClickListener {
        override fun onItemClicked(template: EmailTemplate) {
            showTemplate(template)
        }

        override fun onItemDeleted(template: EmailTemplate) {
            showDeleteTemplateDialog(template)
        }
    }

    /**
     * Returns true even when the activity is not an IFragmentNavigator, in which case no
     * navigation happens.
     */
    override fun handleOnBackPressed(): Boolean {
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }

    private fun showNewTemplateScreen() {
        context?.also {
            it.startActivity(Intent(it, NewTemplateActivity::class.java))
            // The context passed here is the same one used to start the activity.
            Calldorado.j(it, ADD_TEMPLATE_PRESSED)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This assigns binding, which initView uses in onResume, so this step must run first.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_template, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        AllEmailAccessApplication.getInstance()?.applicationContext?.also {
            setupAdFreeBanner(this, lifecycleScope, it)
        }
        // This runs on every resume, so it must run before the premium check below, which reads
        // templatesAdapter.
        initView()

        AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.also {
            // Ads are only turned off here for premium users, and disableAds is skipped if the
            // adapter already has showAds false.
            if (it.isPremium()) {
                if (templatesAdapter.showAds) {
                    templatesAdapter.disableAds()
                }
            }
        }
    }

    fun showDeleteTemplateDialog(template: EmailTemplate) {
        val context = context ?: return
        AlertDialog.Builder(context, R.style.AlertDialogCustom)
            .setTitle(getString(R.string.delete_template))
            .setMessage(getString(R.string.delete_template_text))
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                lifecycleScope.launch {
                    // The dialog does not remove the row itself. The row disappears only when
                    // templateList emits a list without it.
                    templateViewModel.deleteTemplate(template.id)
                }
            }
            .show()
    }

    fun showTemplate(template: EmailTemplate) {
        context?.also {
            // Opens the same activity as showNewTemplateScreen, but passes the chosen
            // EmailTemplate under the key "template".
            it.startActivity(Intent(it, NewTemplateActivity::class.java).putExtra("template", template))
        }
    }
}
