package io.telvalor.field.debug

import android.util.Log

/** The app's one logging entry point, so every log line goes through Android's [Log] the same way. */
object AppLogger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /**
     * With a null throwable only the message is logged, with no stack trace.
     */
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
