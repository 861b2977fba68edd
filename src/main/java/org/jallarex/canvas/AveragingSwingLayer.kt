/*
 * Turns per-pixel color sums into an image and paints it on a Compose canvas. prepare calls resize
 * to allocate or zero the buffers, then lets iDrawing draw using the inherited g, overlay and rgb
 * state. It then divides each pixel's summed rgb by its overlay count into a packed int pixel,
 * optionally antialiasing the result. render later converts the stored image and draws it at the
 * origin, so prepare must run first.
 */
package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import java.awt.Color
import java.awt.Point
import java.awt.image.BufferedImage
import java.awt.image.DataBuffer
import java.awt.image.DataBufferInt
import java.awt.image.DirectColorModel
import java.awt.image.Raster
import java.awt.image.SinglePixelPackedSampleModel
import java.util.Arrays
import java.util.Hashtable
import kotlin.math.max
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.IDrawing

class AveragingSwingLayer(
    private val iDrawing: IDrawing,
    private val antialiasing: Boolean
) : AbstractAveragingLayer(), DrawScopeLayer {

    private var image: BufferedImage? = null

    override fun prepare(width: Int, height: Int) {
        if (iDrawing.isActive && width > 0 && height > 0) {
            resize(width, height)
            iDrawing.draw(g, null, width, height, Rectangle(0, 0, width, height))
            // The raster is backed by a DataBufferInt, so pixels are written straight into the
            // image's own int array.
            val dataBuffer = image!!.raster.dataBuffer
            val pixels = (dataBuffer as DataBufferInt).data
            for (i in overlay.indices) {
                val n = overlay[i]
                // A zero count means nothing landed on this pixel; skipping it also avoids
                // dividing by zero.
                if (n > 0) {
                    val c = rgb[i]
                    // Example: sums 1.5 and count 3 give r = 0.5; the asserts check the 0..1 range
                    // that Color's float constructor requires.
                    val r = c[0] / n
                    val g = c[1] / n
                    val b = c[2] / n
                    assert(r >= 0 && r <= 1) { "$r, ${c[0]}, $n" }
                    assert(g >= 0 && g <= 1) { "$g, ${c[1]}, $n" }
                    assert(b >= 0 && b <= 1) { "$b, ${c[2]}, $n" }
                    val color = Color(r, g, b)
                    pixels[i] = color.rgb
                } else {
                    // Alpha byte zero, so the pixel is fully transparent.
                    pixels[i] = 0x00ffffff
                }
            }

            if (antialiasing) {
                // The filter returns a new image, replacing the one just written.
                image = createAntiAliasedImage(image!!)
            }
        }
    }

    fun resize(width: Int, height: Int) {
        // Buffers are reallocated only on a size change; the same size just zeroes the existing
        // sums and counts.
        if ((this.width != width || this.height != height) && width > 0 && height > 0) {
            // The masks pack alpha, red, green and blue into the same bit positions as Color.rgb,
            // so those ints can be stored unchanged.
            val colorModel = DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, -0x1000000)
            val raster = Raster.createWritableRaster(SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
                    width, height, intArrayOf(0x00ff0000, 0x0000ff00, 0x000000ff, -0x1000000)), Point(0, 0))
            val image = BufferedImage(colorModel, raster, false, Hashtable<Any, Any>())
            val overlay = IntArray(width * height)
            val rgb = Array(width * height) { FloatArray(3) }
            for (i in rgb.indices) {
                rgb[i] = FloatArray(3)
            }
            this.image = image
            this.width = width
            this.height = height
            this.overlay = overlay
            this.rgb = rgb
            // Resets the inclusive corners to the full image, e.g. 100x50 gives 0,0 to 99,49.
            cx1 = 0
            cy1 = 0
            cx2 = width - 1
            cy2 = height - 1
        } else {
            clear()
        }
    }

    override fun render(g: DrawScope?) {
        if (iDrawing.isActive && image != null) {
            g?.drawContext?.canvas?.nativeCanvas?.drawImage(BufferedSwingLayer.convertToSkijaImage(image!!)!!, 0f, 0f)
        }
    }

    private fun createAntiAliasedImage(img: BufferedImage?): BufferedImage? {

        return if (img != null) {
            val antiAliasing = AntiAliasingBufferedImageOp()
            antiAliasing.filter(img, null)
        } else null
    }

    /**
     * Does nothing until an image exists.
     */
    fun clear() {
        if (image != null) {
            Arrays.fill(overlay, 0)
            rgb.forEach {
                it[0] = 0.0f
                it[1] = 0.0f
                it[2] = 0.0f
            }
        }
    }

    companion object {
        private const val MULTITHREADED = false
        private val nAvailableProcessors = max(Runtime.getRuntime().availableProcessors(), 1)
    }
}
