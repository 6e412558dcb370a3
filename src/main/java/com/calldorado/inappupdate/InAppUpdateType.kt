/*
 * Pairs each Play update type with the request code passed to startUpdateFlowForResult.
 */
package com.calldorado.inappupdate

import com.google.android.play.core.install.model.AppUpdateType

enum class InAppUpdateType(val value: Int, val requestCode: Int){
    FLEXIBLE(AppUpdateType.FLEXIBLE, 1),
    IMMEDIATE(AppUpdateType.IMMEDIATE, 2)
}
