/*
 * Routes SDK log messages to logcat and, once enabled on Android O or later, into a rolling text
 * file in the app's files directory. writeLog is the entry point: it fixes the tag and hands the
 * message to the logcat interceptor. The interceptor splits messages over the size limit into
 * labelled chunks. printLog sends each piece to logcat and, if file writing is on, launches an IO
 * coroutine that appends it under a shared mutex. enableFileWriting must be called first to supply
 * the context, and the file's first line stores which entry to overwrite once the file is full.
 */
package com.pelririx.android.stats.logging

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.pelririx.android.stats.StatsUtils
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object StatsLogger {
    private const val FILE_NAME = "stats-log.txt"
    /**
     * Messages longer than this are split into chunks of this many characters before they reach
     * logcat.
     */
    private const val MESSAGE_CHAR_LIMIT = 3500
    private const val TAG_CHAR_LIMIT = 23
    /**
     * Number of entries kept in the file; the header line at index 0 sits above them, so a full
     * file has 1,001 lines.
     */
    private const val MAX_FILE_LOG_LINES = 1_000

    internal interface LogInterceptor {
        fun onLog(level: Int, tag: String, message: String, error: Throwable? = null)
    }

    private val logcatLogger =
        object : LogInterceptor {
            private fun printLog(
                level: Int,
                tag: String,
                message: String,
                error: Throwable? = null
            ) {
                // Levels outside these five, such as Log.ASSERT, print nothing to logcat, but the
                // file write below still runs for them.
                when (level) {
                    Log.VERBOSE -> Log.v(tag, message, error)
                    Log.DEBUG -> Log.d(tag, message, error)
                    Log.INFO -> Log.i(tag, message, error)
                    Log.WARN -> Log.w(tag, message, error)
                    Log.ERROR -> Log.e(tag, message, error)
                }

                // The flag is checked here and again inside writeToFile, because the coroutine
                // runs later and file writing may have been turned off in between.
                if (fileWritingEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // Each call launches its own IO coroutine; a shared lock keeps the file
                    // writes from running at the same time.
                    CoroutineScope(Dispatchers.IO).launch { fileMutex.withLock { writeToFile(tag, message) } }
            }

            override fun onLog(level: Int, tag: String, message: String, error: Throwable?) {
                if (message.length > MESSAGE_CHAR_LIMIT) {
                    // Integer division: an 8000-char message gives numberChunks 2, so the loop
                    // runs i = 0..2 and emits 0–3500, 3500–7000 and 7000–8000, labelled chunk 0 of
                    // 2 through chunk 2 of 2.
                    val numberChunks = message.length / MESSAGE_CHAR_LIMIT
                    for (i in 0..numberChunks) {
                        val sb = StringBuilder()

                        val nextChunkPosition = MESSAGE_CHAR_LIMIT * (i + 1)

                        sb.append("chunk $i of $numberChunks: ")
                        if (i != 0) {
                            sb.append("\n")
                        }

                        // The last chunk takes everything that is left, since its end would run
                        // past the message.
                        if (nextChunkPosition >= message.length) {
                            sb.append(message.substring(i * MESSAGE_CHAR_LIMIT))
                        } else {
                            sb.append(
                                message.substring(i * MESSAGE_CHAR_LIMIT, nextChunkPosition)
                            )
                        }
                        sb.append("\n")

                        printLog(level, tag, sb.toString(), error)
                    }

                    return
                } else {
                    printLog(level, tag, message, error)
                }
            }
        }

    var enableFixedTagName = false
    private var context: WeakReference<Context>? = null
    private var fileWritingEnabled = false
    private val fileMutex = Mutex()

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun writeToFile(tag: String, msg: String) {
        if (fileWritingEnabled) {
            // The context is held weakly; once it has been collected, nothing is written and a
            // warning goes to logcat instead.
            val currentContext = context?.get()
            if (currentContext != null) {
                val formatter = SimpleDateFormat("dd/MM-yyyy HH:mm:ss:SSS", Locale.ENGLISH)
                val formattedDate = formatter.format(Date(System.currentTimeMillis()))
                try {
                    val path = Paths.get("${currentContext.filesDir}/$FILE_NAME")
                    val content = "$formattedDate; Tag: $tag; Message: $msg\n"
                    if (Files.exists(path).not()) {
                        path.writeText("line-index=1\n", Charsets.UTF_8, StandardOpenOption.CREATE)
                    }

                    Files.readAllLines(path, Charsets.UTF_8).let { lines ->
                        if (lines.size <= MAX_FILE_LOG_LINES) {
                            path.writeText(content, Charsets.UTF_8, StandardOpenOption.APPEND)
                        } else {
                            try {
                                // The first line holds the index of the line to overwrite once the file is full
                                val firstLine = lines.first()
                                // Example: with the header line-index=1000, entry 1000 is replaced
                                // and the header becomes line-index=1, so the slots cycle through
                                // 1..1000 and the header itself is never overwritten.
                                val index = Integer.parseInt(firstLine.substringAfterLast("="))
                                val mutableLines = lines.toMutableList().apply {
                                    this[index] = content
                                    this[0] = "line-index=${nextLineIndex(index)}"
                                }.subList(0, MAX_FILE_LOG_LINES + 1)
                                Log.d("TAG", "writeToFile: List size ${mutableLines.size}")
                                Files.write(path, mutableLines, Charsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Log.w("writeToFile", "Context is null")
            }
        } else {
            Log.w("writeToFile", "Filewriting not enabled")
        }
    }

    private fun nextLineIndex(currentIndex: Int): Int {
        return if (currentIndex < MAX_FILE_LOG_LINES) currentIndex + 1 else 1
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun enableFileWriting(ctx: Context, enabled: Boolean) {
        context = WeakReference(ctx)
        fileWritingEnabled = enabled
    }

    fun isDebugEnabled() = StatsUtils.getSystemDebugProperty("debug.com.pelririx.android.stats")

    fun writeLog(
        level: Int,
        message: String,
        error: Throwable? = null,
    ) {
        val tag: String = SDK_LOG_TAG
        logcatLogger.onLog(level, tag, message, error)
    }
}
