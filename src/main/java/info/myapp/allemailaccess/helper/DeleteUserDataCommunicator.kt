/*
 * Hooks user-data deletion into the Calldorado third-party cleaner. doCleaningWork asks
 * ThirdParties to delete the data, then turns the boolean result into either onAllDone or
 * onAllFail on the listener.
 */
package info.myapp.allemailaccess.helper

import android.content.Context
import android.util.Log
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.calldorado.util.third_party.ThirdPartyListener

class DeleteUserDataCommunicator: CalldoradoThirdPartyCleaner() {
    override fun doCleaningWork(context: Context, thirdPartyListener: ThirdPartyListener) {
        Log.d("CalldoradoThirdPartyCleaner", "doCleaningWork: ")

        // Uses the lambda overload of deleteUserData; each time the callback runs, exactly one of
        // the two listener methods is called.
        ThirdParties.deleteUserData(context) {
            if(it) {
                thirdPartyListener.onAllDone()
            }
            else {
                thirdPartyListener.onAllFail()
            }
        }
    }
}
