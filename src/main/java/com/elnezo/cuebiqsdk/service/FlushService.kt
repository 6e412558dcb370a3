/*
 * Lets the job scheduler run a flush on the SDK executor.
 */
package com.elnezo.cuebiqsdk.service

import android.app.job.JobParameters
import android.app.job.JobService
import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.usecase.flush.FlushUseCase

/** Runs the flush that FlushUseCase.start scheduled, off the main thread. */
class FlushService : JobService() {
    /**
     * Returning true tells the scheduler the work continues after this method returns. jobFinished
     * with false then ends the job without asking for a reschedule.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        ElnezoSDK.executor.execute {
            FlushUseCase.standard.flush()
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        fun getJobId(): Int = 0x454C4E
    }
}
