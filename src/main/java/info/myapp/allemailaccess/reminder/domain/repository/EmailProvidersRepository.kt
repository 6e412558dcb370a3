package info.myapp.allemailaccess.reminder.domain.repository

/**
 * Stores which email providers are chosen and whether the edit-mode screens have already been
 * seen.
 */
interface EmailProvidersRepository {
    
    var selectedProviderIndices: List<Int>
    
    val isEditModeShown: Boolean
    
    val isFirstTimeEdit: Boolean
    
    fun setEditModeShown()
    
    fun setFirstTimeEditCompleted()
}
