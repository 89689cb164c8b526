/*
 * Checks which base URL ServerPreference returns for each server selection, starting from the
 * fresh application's stored settings.
 */
package io.telvalor.field.data.preferences

import io.telvalor.field.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerPreferenceTest {
    @Test
    fun baseUrlFollowsTheSelectionAndTheLocalSetting() {
        val context = RuntimeEnvironment.getApplication()
        // With nothing stored, the base URL is BuildConfig.DEFAULT_SERVER_URL.
        assertEquals(BuildConfig.DEFAULT_SERVER_URL, ServerPreference.baseUrl(context))

        // A local server with no address set still leaves the app a server to call.
        ServerPreference.setSelected(context, ServerPreference.Server.LOCAL)
        assertEquals(BuildConfig.DEFAULT_SERVER_URL, ServerPreference.baseUrl(context))
        ServerPreference.setLocalBaseUrl(context, "http://127.0.0.1:8080")
        assertEquals("http://127.0.0.1:8080", ServerPreference.baseUrl(context))

        // Selecting PRODUCTION gives the default URL again, ignoring the local URL set above.
        ServerPreference.setSelected(context, ServerPreference.Server.PRODUCTION)
        assertEquals(BuildConfig.DEFAULT_SERVER_URL, ServerPreference.baseUrl(context))
    }
}
