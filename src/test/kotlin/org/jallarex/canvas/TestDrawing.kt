/*
 * Fixtures shared by the canvas tests. They include a drawing whose content comes from a lambda
 * that can be swapped, and a curved shape with a hand-written outline and flattened outline. There
 * are also two opaque colours, a two-colour palette and an identity pressure. Finally, a helper
 * prepares a CPCanvas's layers and renders it off screen into a PixelMap. Tests build layers from
 * these pieces and read the pixels back.
 */
package org.jallarex.canvas

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import org.jallarex.color.colorOf
import org.jallarex.geom.PathIterator
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.pressure.Pressure
import org.jallarex.palette.FixedPalette
import org.jallarex.palette.Palette

/** A drawing made of what [paint] draws; [change] swaps it and tells the listeners. */
class TestDrawing(private var paint: IGraphics.() -> Unit) : IDrawing {
    private val listeners = ArrayList<IDrawingListener>()

    override val isActive = true

    /**
     * Runs the current paint lambda and ignores context, size and bounds.
     */
    override fun draw(g: IGraphics, context: Any?, width: Int, height: Int, bounds: Rectangle) = g.paint()

    override fun addIDrawingListener(listener: IDrawingListener) {
        listeners.add(listener)
    }

    override fun removeIDrawingListener(listener: IDrawingListener) {
        listeners.remove(listener)
    }

    fun change(paint: IGraphics.() -> Unit) {
        // paint is replaced before any listener is told, so a layer that redraws inside
        // drawingChanged already sees the new content.
        this.paint = paint
        listeners.forEach { it.drawingChanged() }
    }
}

/** A curve from (0, 0) bending through (10, 0) to (10, 10), closed by the straight line back; flattened at its middle. */
object CurvedShape : Shape {
    override val bounds2D: Rectangle2D = Rectangle(0, 0, 10, 10)

    override fun getPathIterator() = segments(
        PathIterator.SEG_MOVETO to floatArrayOf(0f, 0f),
        PathIterator.SEG_QUADTO to floatArrayOf(10f, 0f, 10f, 10f),
        PathIterator.SEG_CLOSE to floatArrayOf()
    )

    /**
     * Ignores flatness. The middle point is the quadratic at t = 0.5: x = 2·0.25·10 + 0.25·10 =
     * 7.5 and y = 0.25·10 = 2.5.
     */
    override fun getFlattenPathIterator(flatness: Double) = segments(
        PathIterator.SEG_MOVETO to floatArrayOf(0f, 0f),
        PathIterator.SEG_LINETO to floatArrayOf(7.5f, 2.5f),
        PathIterator.SEG_LINETO to floatArrayOf(10f, 10f),
        PathIterator.SEG_CLOSE to floatArrayOf()
    )

    /**
     * Walks the given pairs in order. currentSegment copies only that segment's coordinates, so
     * the rest of `coords` keeps earlier values.
     */
    private fun segments(vararg segments: Pair<Int, FloatArray>) = object : PathIterator {
        private var index = 0

        override fun currentSegment(coords: FloatArray): Int {
            segments[index].second.copyInto(coords)
            return segments[index].first
        }

        override fun next() {
            index++
        }

        override fun isDone() = index >= segments.size
    }
}

val red = colorOf(255, 0, 0, 255)
val blue = colorOf(0, 0, 255, 255)

val redToBlue = object : PaletteProvider {
    // Not cycling, with two colours, so getColor rounds fraction × 1. Fractions below 0.5 give red
    // and those from 0.5 to 1 give blue. Values outside 0..1 are clamped to the ends.
    override val palette: Palette = FixedPalette(false, listOf(red, blue))
}

val linear = object : Pressure {
    // Hit counts pass through unchanged.
    override fun transform(value: Double) = value
}

/** Prepares the canvas's layers for the size, then renders the canvas's composable into pixels. */
fun render(canvas: CPCanvas, width: Int, height: Int): PixelMap {
    // Prepares every layer on the calling thread before the scene is composed, so the first render
    // already has the layers ready.
    canvas.layers.forEach { it.prepare(width, height) }
    val scene = ImageComposeScene(width, height) { canvas.nativeComponent() }
    try {
        return scene.render().toComposeImageBitmap().toPixelMap()
    } finally {
        scene.close()
    }
}
