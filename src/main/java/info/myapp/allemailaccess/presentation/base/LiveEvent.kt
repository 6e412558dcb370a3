/*
 * MutableLiveData that hands each non-null value to the observer once. After the observer has run,
 * the value is set back to null, and null values are skipped.
 */
package info.myapp.allemailaccess.presentation.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveEvent<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // Only the observers of the given owner are removed, and only when some observer is
        // registered at all.
        if (hasObservers()) removeObservers(owner)

        super.observe(owner) { notifyObserver(observer, this, it) }

    }

    companion object {

        private fun <T> notifyObserver(observer: Observer<in T>, event: LiveEvent<T>, value: T?) {

            if (value == null) return

            observer.onChanged(value)

            event.value = null

        }
    }
}
