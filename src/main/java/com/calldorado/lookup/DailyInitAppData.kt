/*
 * Runs calls on the object returned by requestedCharacterCount() inside coroutines started with
 * GlobalScope.async, and each function returns the Deferred at once. Every function calls
 * requestedCharacterCount() anew inside its coroutine, so the work runs on the default dispatcher
 * rather than on the caller's thread. GlobalScope binds no lifecycle, so callers must await or
 * cancel each Deferred themselves, and any exception stays inside it until await.
 */
package com.calldorado.lookup

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object DailyInitAppData {

    @JvmStatic
    fun concealmentCipher(
        context: Context
    ): kotlinx.coroutines.Deferred<Int> {
        return GlobalScope.async {
            return@async requestedCharacterCount().dailyMix(context)
        }
    }

    /**
     * responseWrapper defaults to null and is passed by name, so the callee receives it even
     * though an earlier parameter is skipped.
     */
    @JvmStatic
    fun distractedDriving(
        context: Context,
        fontColor: Int,
        spammerList: List<Int>,
        responseWrapper: SingleMsgIdentifier? = null
    ): kotlinx.coroutines.Deferred<InAppRatingController> {
        return GlobalScope.async {
            // The fourth argument is left at its default value
            return@async requestedCharacterCount()
                .dailyRequests(context, fontColor, spammerList, responseWrapper = responseWrapper)
        }
    }

    fun dailyMixRequests(
        context: Context
    ): kotlinx.coroutines.Deferred<InAppRatingController> {
        return GlobalScope.async {
            return@async requestedCharacterCount().requestDailyMix(context)
        }
    }

    fun dropTableIfExistsConversations(
        context: Context
    ): kotlinx.coroutines.Deferred<String> {
        return GlobalScope.async {
            return@async requestedCharacterCount().dropConversations(context)
        }
    }

    fun errorTooManyRedirects(
        context: Context
    ): kotlinx.coroutines.Deferred<Int> {
        return GlobalScope.async {
            return@async requestedCharacterCount().tooManyRedirectsCount(context)
        }
    }

    fun fileAlreadyDownloaded(
        context: Context,
        flag: Boolean
    ): kotlinx.coroutines.Deferred<Int> {
        return GlobalScope.async {
            return@async requestedCharacterCount().downloadedFileCount(context, flag)
        }
    }

    fun mainMatchedSubstrings(
        context: Context,
        flag: Boolean
    ): kotlinx.coroutines.Deferred<Int> {
        return GlobalScope.async {
            return@async requestedCharacterCount().matchedSubstringCount(context, flag)
        }
    }
}
