/*
 * A subclass does its work in doCleaningWork and reports the outcome through the listener:
 * onAllDone when it succeeds, onAllFail when it fails.
 */
package com.calldorado.util.third_party

import android.content.Context

/**
 * Deletes the user's data held by third parties when the user asks the SDK to delete their data;
 * the app hands its cleaner to [com.calldorado.Calldorado.n].
 */
abstract class CalldoradoThirdPartyCleaner {
    abstract fun doCleaningWork(context: Context, thirdPartyListener: ThirdPartyListener)
}

interface ThirdPartyListener {
    fun onAllDone()
    fun onAllFail()
}
