package io.telvalor.field.data.fingerprint

import android.content.Context
import java.util.UUID

/**
 * The id this install sends with every join, so the server knows a returning device. Made once at
 * random and kept in SharedPreferences: stable until the app's data is cleared, and tied to nothing
 * on the phone itself.
 */
object DeviceFingerprint {
    private const val PREFS = "device_fingerprint"
    private const val KEY_ID = "id"

    /**
     * Synchronized so that two first calls at once cannot each make and store a different id.
     * apply() updates the in-memory value before it returns.
     */
    @Synchronized
    fun get(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_ID, id).apply()
        return id
    }
}
