/*
 * Callback type that receives the true or false outcome of WelneVoSdk's forget request.
 */
package com.welnevo.sdk.data.rtbf

/** Told whether forgetting the resettable id (and the data kept under it) succeeded. */
interface OnForgetResettableIdListener {
    fun onForgetResettableId(result: Boolean)
}
