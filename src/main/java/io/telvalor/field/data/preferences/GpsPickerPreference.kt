package io.telvalor.field.data.preferences

import android.content.Context

/**
 * The class and participant last picked in the GPS picker, so the picker opens pre-selected on the
 * next visit. Saving an empty participant id forgets only the participant; the getters give null
 * for what is not stored.
 */
object GpsPickerPreference {
    private const val PREFS = "gps_picker_preference"
    private const val KEY_CLASS_ID = "class_id"
    private const val KEY_PARTICIPANT_ID = "participant_id"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Both ids are written in one edit, so they change together. An empty id is stored as it is
     * and read back as null.
     */
    fun save(context: Context, classId: String, participantId: String) {
        prefs(context).edit().putString(KEY_CLASS_ID, classId).putString(KEY_PARTICIPANT_ID, participantId).apply()
    }

    fun getClassId(context: Context): String? =
        prefs(context).getString(KEY_CLASS_ID, null)?.takeIf { it.isNotEmpty() }

    fun getParticipantId(context: Context): String? =
        prefs(context).getString(KEY_PARTICIPANT_ID, null)?.takeIf { it.isNotEmpty() }

    /**
     * This clears the whole file, class and participant alike.
     */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
