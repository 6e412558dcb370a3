/*
 * Turns a month offset from the current month into a formatted month-and-year label and publishes
 * it on a flow that observers collect.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.calendar.getFormattedMonthAndYear
import info.myapp.allemailaccess.calendar.setMidnight
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.Calendar

class CalendarViewModel : ViewModel() {

    /**
     * With no replay or buffer, a label emitted while nothing collects is dropped.
     */
    private val monthFlow = MutableSharedFlow<String>()
    val month: Flow<String>
        get() = monthFlow

    fun handleMonthChanged(monthOffset: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DATE, 1)
        setMidnight(calendar)

        // Starting from day 1 keeps the result on the first of the target month.
        calendar.add(Calendar.MONTH, monthOffset)
        viewModelScope.launch {
            monthFlow.emit(getFormattedMonthAndYear(calendar.timeInMillis))
        }
    }

}
