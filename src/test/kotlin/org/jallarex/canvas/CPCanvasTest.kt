/*
 * Checks CPCanvas end to end in a Compose UI test. One test checks that a density layer is
 * prepared again and shown after its drawing reports a change. The other checks that
 * addDensityLayer rejects a null rendering.
 */
package org.jallarex.canvas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertThrows
import org.junit.Test

class CPCanvasTest {
    @Test
    fun aChangedDrawingIsPreparedAgainAndShown() = runComposeUiTest {
        val drawing = TestDrawing { fillRectangle(0, 0, 10, 10) }
        val canvas = CPCanvas()
        canvas.addDensityLayer(Rendering.Opaque, drawing, null, redToBlue)
        setContent { Box(Modifier.size(40.dp).testTag("canvas")) { canvas.nativeComponent() } }
        fun pixelAt(x: Int, y: Int) = onNodeWithTag("canvas").captureToImage().toPixelMap()[x, y]

        // Polls, because the layer is prepared outside the draw pass. The filled square is
        // expected in the palette's top colour, blue.
        waitUntil(timeoutMillis = 5000) { pixelAt(5, 5) == blue.native }
        drawing.change { fillRectangle(20, 20, 10, 10) }
        // After the change, the new square must appear and the old area must be fully transparent.
        // This shows the layer is rebuilt rather than drawn over.
        waitUntil(timeoutMillis = 5000) { pixelAt(25, 25) == blue.native && pixelAt(5, 5).alpha == 0f }
    }

    @Test
    fun aDensityLayerNeedsARendering() {
        // Even with a pressure supplied, a null rendering must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            CPCanvas().addDensityLayer(null, TestDrawing {}, linear, redToBlue)
        }
    }
}
