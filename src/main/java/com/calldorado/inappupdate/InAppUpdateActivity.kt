/*
 * Hosts the in-app update UI for any activity that extends it. When a check is requested, it
 * registers a state listener with InAppUpdateManager and starts the update flow once an update is
 * available. While the update downloads it shows an indefinite progress snackbar, then swaps it
 * for an install prompt when the download is done. The activity observes its own lifecycle:
 * onStart arms a one-shot check that checkForUpdate consumes, and onStop removes the listener.
 * Results of the update flow come back through onActivityResult and are reported to the manager.
 * Snackbars appear only after setSnackbarContainer has supplied a root view.
 */
package com.calldorado.inappupdate

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.BaseTransientBottomBar

open class InAppUpdateActivity : AppCompatActivity(), InAppUpdateListener, DefaultLifecycleObserver {
    private var progressSnackbar: Snackbar? = null
    private var installSnackbar: Snackbar? = null

    /**
     * Set on each lifecycle start and cleared by checkForUpdate, so repeated calls to
     * checkForUpdate register and check at most once per start.
     */
    private var updateCheckPending = false
    private var snackbarContainer: ViewGroup? = null
    private var anchorView: ViewGroup? = null

    /**
     * The reference is cleared only when the snackbar is showing; otherwise showDownloadProgress
     * keeps reusing the existing instance.
     */
    private fun removeProgressSnackbar() {
        if (progressSnackbar?.isShown == true) {
            progressSnackbar?.dismiss()
            progressSnackbar = null
        }
    }

    private fun removeInstallSnackbar() {
        if (installSnackbar?.isShown == true) {
            installSnackbar?.dismiss()
            installSnackbar = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            InAppUpdateType.IMMEDIATE.requestCode -> {
                when (resultCode) {
                    // Cancelling an immediate update finishes this activity, while cancelling a
                    // flexible one only marks the prompt as displayed.
                    RESULT_CANCELED -> {
                        Log.d(TAG, "In-App update canceled. Closing app.")
                        finish()
                    }

                    RESULT_FIRST_USER -> {
                        InAppUpdateManager.requireInstance()
                            .logUpdateResult(InAppUpdateType.IMMEDIATE)
                    }
                }
            }

            InAppUpdateType.FLEXIBLE.requestCode -> {
                when (resultCode) {
                    RESULT_CANCELED -> InAppUpdateManager.requireInstance().markUpdateDisplayed()
                    RESULT_FIRST_USER -> InAppUpdateManager.requireInstance()
                        .logUpdateResult(InAppUpdateType.FLEXIBLE)
                }
            }
        }
    }

    /**
     * Only three states trigger work and all others are ignored. Available hands the type back to
     * the manager, which launches the matching flow with this activity as its host.
     */
    private fun onUpdateStateChanged(state: InAppUpdateState) {
        when (state) {
            is InAppUpdateState.Available -> {
                InAppUpdateManager.requireInstance().startUpdateFlow(this, state.type)
            }

            is InAppUpdateState.Downloading -> {
                showDownloadProgress(state.progress)
            }

            is InAppUpdateState.Downloaded -> {
                showInstallSnackbar()
            }

            else -> {}
        }
    }

    private fun showDownloadProgress(progress: Int) {
        snackbarContainer?.also { container ->
            val snackbarMessage = getString(R.string.inapp_update_downloading) + " $progress%"
            // The first progress state creates and shows the snackbar; later states only rewrite
            // its message, so one bar tracks the whole download.
            if (progressSnackbar != null) {
                progressSnackbar?.setMessage(snackbarMessage)
            } else {
                progressSnackbar = Snackbar.make(
                    snackbarMessage,
                    container,
                    anchorView,
                    BaseTransientBottomBar.LENGTH_INDEFINITE
                ).also {
                    it.setPrimaryAction(R.string.inapp_update_dismiss) {
                        this.removeProgressSnackbar()
                    }
                    it.show()
                }
            }
        }
    }

    private fun showInstallSnackbar() {
        snackbarContainer?.also { container ->
            this.removeProgressSnackbar()
            installSnackbar = Snackbar.make(
                getString(R.string.inapp_update_downloaded),
                container,
                anchorView,
                BaseTransientBottomBar.LENGTH_INDEFINITE
            ).also {
                it.setPrimaryAction(R.string.inapp_update_dismiss) {
                    this.removeInstallSnackbar()
                }
                // Install dismisses the prompt before asking the manager to complete the update.
                it.setSecondaryAction(R.string.inapp_update_install) {
                    this.removeInstallSnackbar()
                    InAppUpdateManager.requireInstance().completeUpdate()
                }
                it.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<AppCompatActivity>.onCreate(savedInstanceState)
        // Registering itself as an observer makes the DefaultLifecycleObserver onStart and onStop
        // below run alongside the activity's own callbacks.
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
        this.updateCheckPending = true
    }

    fun checkForUpdate() {
        if (this.updateCheckPending) {
            this.updateCheckPending = false
            Log.d(TAG, "Checking for update")
            InAppUpdateManager.requireInstance().also {
                // The listener is registered before the check, so state changes triggered by
                // checkForUpdate reach onUpdateStateChanged.
                it.registerListener(this::onUpdateStateChanged)
                it.checkForUpdate()
            }
        }
    }

    fun setSnackbarContainer(root: ViewGroup) {
        snackbarContainer = root
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
        // Unregisters with a reference to the same bound method that was used at registration.
        InAppUpdateManager.requireInstance().unregisterListener(this::onUpdateStateChanged)
    }

    override fun onDestroy() {
        super<AppCompatActivity>.onDestroy()
        lifecycle.removeObserver(this)
    }

    private companion object {
        private const val TAG = "InAppUpdateActivity"
    }
}
