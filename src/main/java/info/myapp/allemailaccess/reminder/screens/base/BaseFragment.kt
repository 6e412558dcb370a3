/*
 * Base fragment whose back handling opens MainActivity and then pops itself from the parent
 * manager, returning true to mark the press as handled.
 */
package info.myapp.allemailaccess.reminder.screens.base

import android.content.Intent

import androidx.fragment.app.Fragment

import info.myapp.allemailaccess.presentation.main.ui.MainActivity

open class BaseFragment : Fragment() {
    /**
     * function to handle back press
     */
open fun handleOnBackPressed(): Boolean {
    startActivity(Intent(requireActivity(), MainActivity::class.java))
        parentFragmentManager.popBackStack()
        return true
    }
}
