/*
 * Only INITIALISED lets these tasks start uploads; CdoIdFetcher is what sets it.
 */
package stats.tasks

enum class SdkState {
    NOT_INITIALISED, WAITING_FOR_CDO_ID, INITIALISED
}
