/*
 * Acts as a no-argument function that inflates a new binding through the activity's layout
 * inflater each time it is invoked.
 */
package info.myapp.allemailaccess.presentation.base.extensions

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

class ViewBindingInflater<T : ViewBinding>(
    private val bindingFactory: (LayoutInflater) -> T,
    private val activity: AppCompatActivity
) : () -> T {
    override fun invoke(): T {
        return bindingFactory(activity.layoutInflater)
    }
}
