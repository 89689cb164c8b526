package io.telvalor.field.data.preferences

import android.content.Context

/** How the streaming screen holds its orientation: following the sensor, or locked to one side. */
enum class OrientationMode { AUTO, VERTICAL, HORIZONTAL }

/** The chosen [OrientationMode], kept so a lock survives process restarts. AUTO by default. */
object OrientationPreference {
    private const val PREFS = "orientation_preference"
    private const val KEY_MODE = "mode"

    fun selected(context: Context): OrientationMode {
        val name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MODE, null)
        // The mode is stored by enum name, so a renamed or removed constant no longer matches and
        // reads as AUTO.
        return OrientationMode.entries.firstOrNull { it.name == name } ?: OrientationMode.AUTO
    }

    fun setSelected(context: Context, mode: OrientationMode) {
        // The name is stored, not the ordinal, so reordering the enum keeps saved choices.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MODE, mode.name).apply()
    }
}
