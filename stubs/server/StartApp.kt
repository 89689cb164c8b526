/*
 * Not part of the app and not a test: the start command. It starts MainActivity under Robolectric
 * against the stand-ins (StandInWorld), waits for the first screen after the splash, prints the
 * texts on it and saves a screenshot to target/start-screenshot.png. It asserts nothing. Its name
 * keeps it out of the normal test run; README "Start" gives the command.
 */
package stubs.server

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.lifecycle.ViewModelProvider
import io.telvalor.field.MainActivity
import io.telvalor.field.ui.viewmodel.AppViewModel
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    private val world = StandInWorld()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(world).around(compose)

    @Test
    fun start() {
        // Stand-ins first (outer rule), then the activity; the permissions are those a person allowed.
        world.grantPermissions()
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        compose.waitUntil(10_000) { vm.screen.value != AppViewModel.Screen.SPLASH }
        compose.waitForIdle()

        println("Stand-in server ${world.server.baseUrl} (broadcast code ${world.broadcast.code}), " +
            "IP camera ${world.camera.rtspUrl}, ONVIF ${world.onvif.xAddr}")
        println("Screen ${vm.screen.value}:")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    /** The texts, field contents and icon descriptions on screen, in tree order. */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[field] $it" },
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[image] $it" },
        ) + node.children.flatMap { texts(it) }
}
