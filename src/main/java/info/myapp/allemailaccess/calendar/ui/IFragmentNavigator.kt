/*
 * Lets a fragment ask its host activity to show another fragment.
 */
package info.myapp.allemailaccess.calendar.ui

import androidx.fragment.app.Fragment

interface IFragmentNavigator {
    fun navigateToFragment(newFragment: Fragment)
}
