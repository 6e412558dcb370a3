/*
 * Holds the partner names as ThirdPartyConstants.Providers constants.
 */
package com.calldorado.optin

/**
 * The data partners whose start, stop and data deletion the app drives through the SDK's legal
 * state.
 */
object ThirdPartyConstants {
    enum class Providers { OPEN_SIGNAL, ELNEZO, OUTLOGIC, CELLREBEL, OOKLA, TUTELA, P3, TENJIN }
}
