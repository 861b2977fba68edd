/*
 * Renders each kind of canvas layer to pixels and checks the colours. The layers covered are
 * density, averaging, opaque and alpha-blended buffered, print, and GraphicsContext. The last test
 * checks the density graphics directly. It counts, in an overlay built by hand, how often each
 * pixel is hit by fills and outlines.
 */
package org.jallarex.canvas

import org.jallarex.color.colorOf
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.GraphicsContext2D
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CanvasLayersTest {
    /**
     * Two lines that cross only at (5, 5). That pixel is hit twice and every other pixel on the
     * lines once.
     */
    private val crossingLines = TestDrawing {
        drawLine(0, 5, 9, 5)
        drawLine(5, 0, 5, 9)
    }

    @Test
    fun densityLayerColoursHitsByThePalette() {
        val canvas = CPCanvas()
        canvas.addNativeLayer(DensitySwingLayer(crossingLines, 0, 0, false, linear, redToBlue))
        val pixels = render(canvas, 10, 10)
        // The doubly hit crossing gets the palette's top colour, blue. A singly hit pixel gets the
        // bottom colour, red. An unhit pixel stays transparent.
        assertEquals(blue.native, pixels[5, 5])
        assertEquals(red.native, pixels[0, 5])
        assertEquals(0f, pixels[0, 0].alpha)
    }

    @Test
    fun averagingLayerAveragesTheColoursOfAPixel() {
        val drawing = TestDrawing {
            setColor(red)
            drawLine(0, 5, 9, 5)
            setColor(blue)
            drawLine(5, 0, 5, 9)
        }
        val canvas = CPCanvas()
        canvas.addNativeLayer(AveragingSwingLayer(drawing, false))
        val pixels = render(canvas, 10, 10)
        // Red and blue are averaged channel by channel: (255 + 0) / 2 = 127.5, expected as 128 in
        // red and in blue.
        assertEquals(colorOf(128, 0, 128, 255).native, pixels[5, 5])
        assertEquals(red.native, pixels[0, 5])
        assertEquals(0f, pixels[0, 0].alpha)

        val outlines = CPCanvas()
        outlines.addNativeLayer(AveragingSwingLayer(TestDrawing {
            setColor(red)
            draw(Rectangle(1, 1, 4, 4))
            draw(CurvedShape)
        }, false))
        val drawn = render(outlines, 12, 12)
        // (1, 3) lies on the rectangle's left side. (7, 7) lies on the curve's closing diagonal
        // from (10, 10) back to (0, 0).
        assertEquals(red.native, drawn[1, 3])
        assertEquals(red.native, drawn[7, 7])
    }

    @Test
    fun bufferedLayersFillInThePaletteColour() {
        val square = TestDrawing { fillRectangle(2, 2, 6, 6) }
        val opaque = CPCanvas()
        opaque.addDensityLayer(Rendering.Opaque, square, null, redToBlue)
        // Opaque rendering with a null pressure fills the square in the palette's top colour.
        assertEquals(blue.native, render(opaque, 10, 10)[5, 5])

        val blended = CPCanvas()
        blended.addLayer(TestDrawing {
            setColor(red)
            fillRectangle(0, 0, 10, 10)
        })
        blended.addDensityLayer(Rendering.AlphaBlended, square, null, redToBlue)
        val pixels = render(blended, 10, 10)
        // The square is drawn over a red background layer, and its centre comes out about half red
        // and half blue. Outside the square, the red shows unchanged.
        assertEquals(0.5f, pixels[5, 5].red, 0.01f)
        assertEquals(0.5f, pixels[5, 5].blue, 0.01f)
        assertEquals(red.native, pixels[0, 0])

        val curve = CPCanvas()
        curve.addDensityLayer(Rendering.Opaque, TestDrawing { fill(CurvedShape) }, null, redToBlue)
        // (6, 3) lies between the bend and the closing diagonal, so a fill of the curve must cover
        // it.
        assertEquals(blue.native, render(curve, 12, 12)[6, 3])
    }

    @Test
    fun printAndGraphicsContextLayersDrawStraightOntoTheCanvas() {
        val print = CPCanvas()
        print.addDensityLayer(Rendering.Print, TestDrawing { fillRectangle(2, 2, 6, 6) }, null, redToBlue)
        val printed = render(print, 10, 10)
        assertEquals(blue.native, printed[5, 5])
        // Print rendering draws straight onto the canvas. The square is blue and the untouched
        // corner stays transparent.
        assertEquals(0f, printed[0, 0].alpha)

        val canvas = CPCanvas()
        canvas.addLayer(object : GraphicsContextDrawing {
            override fun draw(g: GraphicsContext2D, width: Double, height: Double) {
                g.setFill(red)
                g.fillRect(0.0, 0.0, 10.0, 10.0)
                g.setFill(blue)
                g.fillText("Hello", 2.0, 30.0)
            }
        })
        val pixels = render(canvas, 60, 40)
        assertEquals(red.native, pixels[5, 5])
        // The text is checked only loosely, because glyph shapes depend on the font. Some pixel in
        // rows 15 to 34 around the baseline at 30 must be mostly blue.
        assertTrue((0 until 60).any { x -> (15 until 35).any { y -> pixels[x, y].blue > 0.5f } })
    }

    @Test
    fun graphicsContextScalesAndRotatesAboutTheOrigin() {
        val canvas = CPCanvas()
        canvas.addLayer(object : GraphicsContextDrawing {
            override fun draw(g: GraphicsContext2D, width: Double, height: Double) {
                g.setFill(red)
                g.save()
                g.scale(2.0, 2.0)
                // Scaled by 2, the 3-by-3 square covers 0..6, so (5, 5) turns red. restore then
                // undoes the scale before the rotation.
                g.fillRect(0.0, 0.0, 3.0, 3.0)
                g.restore()
                g.setFill(blue)
                // A quarter turn maps (x, y) to (-y, x). So the rectangle x 0..3, y -13..-10 lands
                // on x 10..13, y 0..3, and (11, 1) turns blue. This holds only if the angle is in
                // degrees and the scale was restored.
                g.rotate(90.0)
                g.fillRect(0.0, -13.0, 3.0, 3.0)
            }
        })
        val pixels = render(canvas, 20, 20)
        assertEquals(red.native, pixels[5, 5])
        assertEquals(blue.native, pixels[11, 1])
    }

    @Test
    fun densityGraphicsFillsAndStrokesEachPixelOnce() {
        val overlay = OverlayProbe(10, 10)
        // The rectangle covers x 2..5 and y 2..4. Every pixel there must be hit exactly once, and
        // no pixel anywhere more than once.
        overlay.graphics.fill(Rectangle(2, 2, 4, 3))
        for (x in 0 until 10) for (y in 0 until 10) {
            assertTrue("($x, $y)", overlay.count(x, y) <= 1)
        }
        for (x in 2..5) for (y in 2..4) assertEquals("($x, $y)", 1, overlay.count(x, y))

        val outline = OverlayProbe(10, 10)
        // The corners (5, 1) and (5, 5), where two sides meet, count once. Side pixels count once
        // and the interior pixel (3, 3) not at all.
        outline.graphics.draw(Rectangle(1, 1, 4, 4))
        assertEquals(1, outline.count(5, 1))
        assertEquals(1, outline.count(5, 5))
        assertEquals(1, outline.count(3, 1))
        assertEquals(0, outline.count(3, 3))
        assertEquals(1, outline.count(1, 3))

        val curve = OverlayProbe(12, 12)
        curve.graphics.draw(CurvedShape)
        // (10, 10) ends one flattened line and starts the closing one, yet counts once. (7, 7)
        // lies on the closing diagonal.
        assertEquals(1, curve.count(10, 10))
        assertEquals(1, curve.count(7, 7))
    }

    /**
     * Builds an AbstractDensityLayer without prepare. It sets the size, an overlay of w × h hit
     * counts, and cx2 and cy2 to the last column and row, so its graphics `g` can draw straight
     * into the overlay. count reads the overlay row by row.
     */
    private class OverlayProbe(w: Int, h: Int) : AbstractDensityLayer() {
        init {
            width = w
            height = h
            overlay = IntArray(w * h)
            cx2 = w - 1
            cy2 = h - 1
        }

        val graphics get() = g

        fun count(x: Int, y: Int) = overlay[y * width + x]
    }
}
