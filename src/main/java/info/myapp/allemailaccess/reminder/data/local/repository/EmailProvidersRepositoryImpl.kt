/*
 * Keeps the user's chosen email provider indices and two onboarding flags in SharedPreferences.
 * The indices are written as one comma-terminated string that the getter parses back into
 * integers.
 */
package info.myapp.allemailaccess.reminder.data.local.repository

import android.content.SharedPreferences
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class EmailProvidersRepositoryImpl(
    private val sharedPreferences: SharedPreferences
): EmailProvidersRepository {

    override fun getSelectedProviderIndices(): List<Int> {
        // "3,7," splits into ["3","7",""], and dropping the last entry removes the empty piece
        // after the trailing comma, giving [3, 7]. A stored "" gives [""] and then an empty list,
        // and so does an unset key.
        return sharedPreferences.getString("selectedEmails", null)?.split(",")?.dropLast(1)?.map { it.toInt() }
            ?: emptyList()
    }

    override fun setSelectedProviderIndices(indices: List<Int>) {
        // Each index is followed by a comma, so [3, 7] becomes "3,7," and an empty list becomes
        // "".
        val selectedIds = indices.fold("") { acc, index -> "$acc$index," }
        sharedPreferences.edit().putString("selectedEmails", selectedIds).apply()
    }

    override fun isEditModeShown(): Boolean {
        return sharedPreferences.getBoolean("EditModeShown", false)
    }

    /**
     * Both flags move only one way here: EditModeShown starts false and can only be set true, and
     * firstTimeEdit starts true and can only be cleared.
     */
    override fun setEditModeShown() {
        sharedPreferences.edit().putBoolean("EditModeShown", true).apply()
    }

    override fun isFirstTimeEdit(): Boolean {
        return sharedPreferences.getBoolean("firstTimeEdit", true)
    }

    override fun setFirstTimeEditCompleted() {
        sharedPreferences.edit().putBoolean("firstTimeEdit", false).apply()
    }
}
