/*
 * Stores the selected email provider indices and two flags that this interface can set but never
 * clear.
 */
package info.myapp.allemailaccess.reminder.domain.repository

interface EmailProvidersRepository {
    
    fun getSelectedProviderIndices(): List<Int>

    fun setSelectedProviderIndices(indices: List<Int>)
    
    fun isEditModeShown(): Boolean
    
    fun isFirstTimeEdit(): Boolean
    
    fun setEditModeShown()
    
    fun setFirstTimeEditCompleted()
}
