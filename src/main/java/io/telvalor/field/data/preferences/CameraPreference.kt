package io.telvalor.field.data.preferences

import android.content.Context

/** The id of the camera last selected (built-in or saved IP camera), so the next launch opens on it. */
object CameraPreference {
    private const val PREFS = "camera_preference"
    private const val KEY_SELECTED = "selected_id"

    /**
     * This is null until setSelected is first called. The id is not checked against the cameras
     * that still exist.
     */
    fun selected(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELECTED, null)

    fun setSelected(context: Context, id: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SELECTED, id).apply()
    }
}
