package io.telvalor.field.ui.viewmodel

import android.util.Log

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

/**
 * Joins a broadcast by code and drives it straight into GPS tracking for the
 * named participant of the given class, without any UI taps:
 *
 *   1. joinBroadcast(code)            → JOIN → MODE_SELECTION
 *   2. selectGpsMode()                → MODE_SELECTION → GPS_PICKER
 *   3. wait for participant classes, match class + confirmed participant
 *   4. startGpsMode(participantId)
 *
 * Each wait polls state every 200ms with a deadline. Failures are logged and
 * abort the flow.
 */
internal fun AppViewModel.autoJoinGpsModeBody(
    code: String,
    className: String,
    participantName: String,
    suppressRealGps: Boolean,
) {
    viewModelScope.launch {
        Log.e("RCFlow", "autoJoinGpsMode code=$code class='$className' name='$participantName' suppressRealGps=$suppressRealGps")
        _suppressRealGps = suppressRealGps
        // Clear any previous session state before joining.
        sessionManager.clearSession()
        currentToken = null
        currentBroadcastId = null
        currentShortCode = null
        _shortCode.value = null
        _passwordVerified = false
        _hasPassword = false
        // The class wait below must see this join's list, not one loaded earlier.
        _participantClasses.value = emptyList()
        _screen.value = AppViewModel.Screen.JOIN
        joinBroadcast(code)

        // Wait (up to 15s) for joinBroadcast to reach a post-join screen, or
        // bail out on an error.
        val joinDeadline = System.currentTimeMillis() + 15_000L
        // A timeout here is not logged; the flow goes on and relies on the class wait to fail.
        while (System.currentTimeMillis() < joinDeadline) {
            val s = _screen.value
            if (s == AppViewModel.Screen.MODE_SELECTION ||
                s == AppViewModel.Screen.GPS_PICKER ||
                s == AppViewModel.Screen.GPS_ACTIVE ||
                s == AppViewModel.Screen.PERMISSIONS
            ) break
            // Any non-null error aborts the whole flow.
            if (_error.value != null) {
                Log.e("RCFlow", "autoGps join error: ${_error.value}")
                return@launch
            }
            kotlinx.coroutines.delay(200)
        }
        // Other post-join screens are already past mode selection, so only this one needs
        // advancing.
        if (_screen.value == AppViewModel.Screen.MODE_SELECTION) {
            Log.e("RCFlow", "autoGps: selectGpsMode()")
            selectGpsMode()
        }
        // Poll (up to 10s) until participant classes arrive.
        val classesDeadline = System.currentTimeMillis() + 10_000L
        while (System.currentTimeMillis() < classesDeadline) {
            // An empty list is treated as not yet loaded; after 10s the empty check below aborts.
            if (_participantClasses.value.isNotEmpty()) break
            kotlinx.coroutines.delay(200)
        }
        val classes = _participantClasses.value
        if (classes.isEmpty()) {
            Log.e("RCFlow", "autoGps: no participant classes returned")
            return@launch
        }
        // Titles must match exactly, including case; the first match wins.
        val match = classes.find { it.title == className }
        if (match == null) {
            Log.e("RCFlow", "autoGps: class '$className' not found among ${classes.map { it.title }}")
            return@launch
        }
        // A participant with the right name but any status other than "confirmed" is not picked.
        val participant = match.participants.find { it.name == participantName && it.status == "confirmed" }
        if (participant == null) {
            Log.e("RCFlow", "autoGps: participant '$participantName' (status=confirmed) not found in class '$className'")
            return@launch
        }
        Log.e("RCFlow", "autoGps: startGpsMode pid=${participant.id} bib=${participant.bib}")
        startGpsMode(participant.id)
    }
}
