package io.telvalor.field.data.preferences

import android.content.Context

/** The person's codec choice: prefer HEVC (H.265) over H.264 when offering video. Off by default. */
object CodecPreference {
    private const val PREFS = "codec_preference"
    private const val KEY_PREFER_HEVC = "prefer_hevc"

    /**
     * This is false until set. Only the wish is stored; whether the encoder supports HEVC is not
     * checked here.
     */
    fun preferHevc(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREFER_HEVC, false)

    fun setPreferHevc(context: Context, prefer: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREFER_HEVC, prefer).apply()
    }
}
