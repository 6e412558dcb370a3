/*
 * Outcome of asking for a job: the single Scheduled value, or Ignored carrying a text reason.
 */
package com.elnezo.cuebiqsdk

sealed class JobResult {

    object Scheduled : JobResult()
    data class Ignored(val reason : String) : JobResult()

    companion object {

        val scheduled: JobResult = Scheduled

        fun ignored(reason : String) : JobResult {
            return Ignored(reason)
        }

    }

}
