/*
 * States pushed to listeners; Downloading carries a download percentage capped at 100 by the
 * manager.
 */
package com.calldorado.inappupdate

sealed class InAppUpdateState {
    data class Available(val type: InAppUpdateType) : InAppUpdateState()
    data class Downloading(val progress: Int) : InAppUpdateState()
    object Downloaded : InAppUpdateState()
    object NotAvailable : InAppUpdateState()
}
