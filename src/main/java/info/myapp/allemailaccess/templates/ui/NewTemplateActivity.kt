/*
 * One screen serves both to create and to edit a template. onCreate reads an optional template
 * from the intent, fills the title and content fields, and wires the copy and save buttons. Save
 * passes a Template to the Koin-injected TemplateViewModel inside lifecycleScope. It adds a new
 * template when none came in and otherwise updates the one that did, then closes the screen after
 * that call returns.
 */
package info.myapp.allemailaccess.templates.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplateIcon
import info.myapp.allemailaccess.databinding.ActivityNewTemplateBinding
import info.myapp.allemailaccess.templates.data.Template
import info.myapp.allemailaccess.templates.data.TemplateIcon
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Adds a template, or edits the one passed in the "template" extra; copy puts the text on the
 * clipboard.
 */
class NewTemplateActivity : AppCompatActivity() {

    private val templateViewModel by viewModel<TemplateViewModel>()
    private lateinit var binding: ActivityNewTemplateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_template)
        // The as? cast turns a missing extra, or one that is not an EmailTemplate, into null, and
        // null selects create mode both here and in save.
        val template = intent.getSerializableExtra("template") as? EmailTemplate
        template?.let {
            binding.titleEditText.setText(it.title)
            binding.contentEditText.setText(it.content)
        }
        binding.copyBtn.setOnClickListener { copyContent() }
        binding.saveBtn.setOnClickListener { save(template) }
    }

    private fun copyContent() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the content field is copied; the title is not part of the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("template", binding.contentEditText.text.toString()))
        Toast.makeText(this, getString(R.string.template_copied), Toast.LENGTH_SHORT).show()
    }

    private fun save(template: EmailTemplate?) {
        val title = binding.titleEditText.text.toString()
        val content = binding.contentEditText.text.toString()
        // Saving is skipped only when both fields are blank; for example, an empty title with
        // content "Hi" is still saved.
        if (title.isBlank() && content.isBlank()) {
            finish()
            return
        }
        lifecycleScope.launch {
            if (template == null) {
                templateViewModel.addTemplate(Template(title = title, content = content))
            } else {
                // The when covers every EmailTemplateIcon, so a new constant there stops
                // compilation until it is mapped here.
                val icon = when (template.icon) {
                    EmailTemplateIcon.SICK_NOTICE -> TemplateIcon.SICK_NOTICE
                    EmailTemplateIcon.OUT_OFF_OFFICE -> TemplateIcon.OUT_OFF_OFFICE
                    EmailTemplateIcon.DEFAULT -> TemplateIcon.DEFAULT
                }
                // The original id is passed, so the update is tied to the template that was
                // opened.
                templateViewModel.updateTemplate(Template(template.id, title, content, icon))
            }
            // finish runs after the suspend call returns; lifecycleScope cancels the block if the
            // activity is destroyed first.
            finish()
        }
    }
}
