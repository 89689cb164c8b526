package io.telvalor.field.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The microphone and GPS toggle icons. Material's core icon set has no microphone and no crossed-out
 * location, so both pairs are drawn here on a 24-unit grid; the off form is the on form with a
 * slash, so the two read as one control in two states. Icon tints them, so the paint is plain black.
 * The core set has no power, pause or video camera either, which the mode, GPS and streaming
 * screens show, so those are drawn here the same way.
 */
object TelvalorIcons {
    /**
     * Each vector is built once, when the object is first used, and every screen shares the same
     * instances.
     */
    val micOn: ImageVector = mic(slashed = false)
    val micOff: ImageVector = mic(slashed = true)
    val gpsOn: ImageVector = pin(slashed = false)
    val gpsOff: ImageVector = pin(slashed = true)

    /** A ring open at the top with a stem through the gap, for the disconnect buttons. */
    val power: ImageVector = icon(
        name = "Power",
        slashed = false,
        lines = {
            moveTo(12f, 3f)
            lineTo(12f, 12f)
            moveTo(7.05f, 8.05f)
            arcTo(7f, 7f, 0f, isMoreThanHalf = true, isPositiveArc = false, x1 = 16.95f, y1 = 8.05f)
        },
    ) {}

    /** Two upright bars. */
    val pause: ImageVector = icon(name = "Pause", slashed = false) {
        moveTo(6f, 5f)
        lineTo(10f, 5f)
        lineTo(10f, 19f)
        lineTo(6f, 19f)
        close()
        moveTo(14f, 5f)
        lineTo(18f, 5f)
        lineTo(18f, 19f)
        lineTo(14f, 19f)
        close()
    }

    /** A camera body with its lens cone to the right, for the camera mode card. */
    val videocam: ImageVector = icon(name = "Videocam", slashed = false) {
        // One closed outline: a 12 by 12 body from x 3 to 15, and a cone that widens from 4 units
        // at the body to 10 at x 21.
        moveTo(3f, 6f)
        lineTo(15f, 6f)
        lineTo(15f, 10f)
        lineTo(21f, 7f)
        lineTo(21f, 17f)
        lineTo(15f, 14f)
        lineTo(15f, 18f)
        lineTo(3f, 18f)
        close()
    }

    /** A capsule on a cradle with a stem and a foot. */
    private fun mic(slashed: Boolean) = icon(
        name = if (slashed) "MicOff" else "MicOn",
        slashed = slashed,
        lines = {
            moveTo(6f, 11f)
            arcTo(6f, 6f, 0f, isMoreThanHalf = false, isPositiveArc = false, x1 = 18f, y1 = 11f)
            moveTo(12f, 17f)
            lineTo(12f, 21f)
            moveTo(8f, 21f)
            lineTo(16f, 21f)
        },
    ) {
        // Two 3-unit half circles joined by straight sides at x 9 and 15, filled; the cradle, stem
        // and foot are the stroked lines.
        moveTo(9f, 6f)
        arcTo(3f, 3f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 15f, y1 = 6f)
        lineTo(15f, 11f)
        arcTo(3f, 3f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 9f, y1 = 11f)
        close()
    }

    /** A map pin: a round head tapering to its point, with a hole in the head (even-odd fill). */
    private fun pin(slashed: Boolean) = icon(name = if (slashed) "GpsOff" else "GpsOn", slashed = slashed) {
        // The 7-unit arc from (5, 9) to (19, 9) is a half circle centred at (12, 9); the curves
        // taper from its ends to the point at (12, 22).
        moveTo(12f, 22f)
        curveTo(12f, 22f, 5f, 14f, 5f, 9f)
        arcTo(7f, 7f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 19f, y1 = 9f)
        curveTo(19f, 14f, 12f, 22f, 12f, 22f)
        close()
        moveTo(9.5f, 9f)
        // An arc that ends where it starts draws nothing, so the hole is two half arcs: over to
        // (14.5, 9) and back.
        arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 14.5f, y1 = 9f)
        arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 9.5f, y1 = 9f)
        close()
    }

    /** [shape] is filled, [lines] are stroked 2 units wide with the slash added to them. */
    private fun icon(
        name: String,
        slashed: Boolean,
        lines: PathBuilder.() -> Unit = {},
        shape: PathBuilder.() -> Unit,
    ): ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Even-odd is what opens the pin's hole: its inner circle runs the same way round as the
        // outline, so nonzero would fill it solid.
        path(fill = SolidColor(Color.Black), pathFillType = PathFillType.EvenOdd, pathBuilder = shape)
        // Round caps add a half circle of the 2-unit width at each end, so every line reaches 1
        // unit past its end points.
        path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round) {
            lines()
            if (slashed) {
                // The slash runs from (4, 3) to (21, 20); being in the stroked path, it gets the
                // same width and caps as the lines.
                moveTo(4f, 3f)
                lineTo(21f, 20f)
            }
        }
    }.build()
}
