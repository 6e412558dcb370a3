/*
 * Shows the attachments list and the actions on each item. onCreateView binds the layout, builds
 * the adapter with the click listener, and collects the view model's UI state into the adapter and
 * the empty-state view. Every action goes through AttachmentsViewModel: open and share start
 * choosers, rename asks for a name in a dialog, and delete shows a snackbar whose Undo calls
 * cancelDeletion. onResume reloads the list each time. A static flag records whether the view
 * exists, and back navigation goes to HomeFragment.
 */
package info.myapp.allemailaccess.attachments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.Attachment
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.databinding.FragmentAttachmentsBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lists the files in Downloads: open, rename, share, and delete with a short undo window.
 */
class AttachmentsFragment : BaseFragment() {

    companion object {
        /**
         * This value is passed to the adapter as its items-per-ad spacing.
         */
        private const val ITEMS_PER_AD = 8
        /**
         * The flag is static and shared, so it reflects the last instance. It is set in
         * onCreateView and cleared in onDestroyView.
         */
        private var open = false

        /** True while the attachments screen is on display. */
        @JvmStatic
        fun isOpen(): Boolean = open
    }

    private val viewModel by viewModel<AttachmentsViewModel>()
    private lateinit var binding: FragmentAttachmentsBinding
    private lateinit var adapter: AttachmentsAdapter

    private val clickListener = object : AttachmentClickListener {
        override fun onOpen(data: Attachment) {
            val intent = Intent(Intent.ACTION_VIEW).setData(data.file.m())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, data.fullName))
        }

        override fun onDelete(data: Attachment) {
            // Deletion is requested before the snackbar shows. Undo only calls cancelDeletion, and
            // only while the long snackbar is visible.
            viewModel.deleteAttachment(data)
            Snackbar.make(binding.root, getString(R.string.attachment_deleted, data.fullName), Snackbar.LENGTH_LONG)
                .setAction(R.string.undo) { viewModel.cancelDeletion() }
                .show()
        }

        override fun onSave(data: Attachment) {
            // The field starts filled with the current full name, so the user edits rather than
            // retypes.
            val input = EditText(requireContext()).apply { setText(data.fullName) }
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.attachment_rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.attachment_rename) { _, _ ->
                    viewModel.renameAttachment(data, input.text.toString())
                }
                .show()
        }

        override fun onShare(data: Attachment) {
            val intent = Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, data.file.m())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, data.fullName))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_attachments, container, false)
        open = true
        // The adapter is tied to viewLifecycleOwner, so it follows the view, not the fragment.
        adapter = AttachmentsAdapter(ITEMS_PER_AD, viewLifecycleOwner, clickListener)
        binding.attachmentsList.layoutManager = LinearLayoutManager(requireContext())
        binding.attachmentsList.adapter = adapter
        // The collection runs in the view's lifecycle scope, so it stops when the view is
        // destroyed and restarts with each new view.
        viewModel.getUiStateFlow().onEach { state ->
            adapter.setData(state.attachments)
            // The empty-state view shows only when the latest list has no items.
            binding.attachmentsEmpty.visibility = if (state.attachments.isEmpty()) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, for example after coming back from a viewer or a share
        // target.
        viewModel.reloadAttachments()
    }

    override fun onDestroyView() {
        open = false
        super.onDestroyView()
    }

    /**
     * Returning true tells the caller that back has been handled, after the view model is told and
     * HomeFragment is requested.
     */
    override fun handleOnBackPressed(): Boolean {
        viewModel.handleOnBackPressed()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }
}
