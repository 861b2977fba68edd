/*
 * Renders an IDrawing off screen into a pair of ARGB images and paints the result onto a Compose
 * canvas through Skia. prepare sizes or clears the working image, draws into it through
 * DirectSwingLayer.draw with the layer's palette provider, colour and composite, then copies its
 * pixels into screenImage. render converts screenImage into a Skia image and draws it at the
 * origin. Nothing is painted until prepare has run once with a positive size, because render does
 * nothing while image is null.
 */
package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Composite
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import org.jetbrains.skia.ImageInfo
import org.jallarex.color.MkColor
import org.jallarex.graphics.IDrawing

class BufferedSwingLayer : DrawScopeLayer {
    private val iDrawing: IDrawing
    private val antialiasing: Boolean
    private var paletteProvider: PaletteProvider? = null
    private var color: MkColor? = null
    private var composite: Composite? = null
    private var width  : Int = 0
    private var height  : Int = 0
    private var image: BufferedImage? = null
    /**
     * Last finished frame, which render shows; image is the working surface that clear wipes and
     * drawing fills.
     */
    private var screenImage: BufferedImage? = null

    constructor(iDrawing: IDrawing, antialiasing: Boolean, paletteProvider: PaletteProvider?) {
        this.iDrawing = iDrawing
        this.antialiasing = antialiasing
        this.paletteProvider = paletteProvider
    }
    /**
     * Leaves paletteProvider, color and composite null; all three are handed to
     * DirectSwingLayer.draw as they are.
     */
    constructor(iDrawing: IDrawing, antialiasing: Boolean) {
        this.iDrawing = iDrawing
        this.antialiasing = antialiasing
    }
    constructor(iDrawing: IDrawing, antialiasing: Boolean, color: MkColor, composite: Composite?) {
        this.iDrawing = iDrawing
        this.antialiasing = antialiasing
        this.color = color
        this.composite = composite
    }

    override fun prepare(width: Int, height: Int) {
        // An inactive drawing or an empty size leaves both images untouched, so render keeps
        // showing the previous frame.
        if (iDrawing.isActive && width > 0 && height > 0) {
            resize(width, height)
            val g2 = image!!.createGraphics()
            DirectSwingLayer.draw(g2, iDrawing, this.width, this.height, antialiasing, paletteProvider, color, composite)
            g2.dispose()
            // A whole-array copy works because resize always creates both images with the same
            // dimensions and type.
            copySrcIntoDstAt(image!!, screenImage!!)
        }
    }

    fun resize(width: Int, height: Int) {
        // A size change allocates fresh images, which start fully transparent; an unchanged size
        // reuses them and wipes only image, since the copy overwrites screenImage whole.
        if (this.width != width || this.height != height) {
            image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            screenImage = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            this.width = width
            this.height = height
        } else {
            clear()
        }
    }

    fun clear() {
        if (image != null) {
            val g = image!!.createGraphics()
            // With the Clear rule every pixel becomes transparent black, whatever colour is set.
            g.composite = AlphaComposite.Clear
            g.color = Color(255, 255, 255, 0)
            g.fillRect(0, 0, image!!.width, image!!.height)
            g.dispose()
        }
    }

    override fun render(g: DrawScope?) {
        if (iDrawing.isActive && image != null && g != null) {
            val nativeCanvas = g.drawContext.canvas.nativeCanvas;
            if (nativeCanvas != null) {
                // A new Skia image is built on every render call.
                val imageBitmap = convertToSkijaImage(screenImage!!)
                nativeCanvas.drawImage(imageBitmap!!, 0f, 0f)
            }
        }
    }

    companion object {
        private fun copySrcIntoDstAt(src: BufferedImage, dst: BufferedImage) {
            val srcbuf = (src.raster.dataBuffer as DataBufferInt).data
            val dstbuf = (dst.raster.dataBuffer as DataBufferInt).data
            System.arraycopy(srcbuf, 0, dstbuf, 0, srcbuf.size)
        }

        fun convertToSkijaImage(image: java.awt.Image): org.jetbrains.skia.Image? {
            var w = image.getWidth(null)
            var h = image.getHeight(null)

            // Drawing into a fresh TYPE_INT_ARGB image gives a raster backed by an int buffer in
            // that layout, whatever the type of the input.
            var img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            var g2 = img.createGraphics();
            g2.drawImage(image, 0, 0, null);

            // Unpack the ARGB ints into bytes in BGRA order
            val db = img.raster.dataBuffer as DataBufferInt
            val pixels: IntArray = db.data
            val bytes = ByteArray(pixels.size * 4)
            for (i in pixels.indices) {
                val p: Int = pixels[i]
                bytes[i * 4 + 3] = (p and -16777216 shr 24).toByte() //alpha
                bytes[i * 4 + 2] = (p and 16711680 shr 16).toByte() //red
                bytes[i * 4 + 1] = (p and 65280 shr 8).toByte() //green
                bytes[i * 4] = (p and 255).toByte() //blue
            }

            // UNPREMUL matches the unpremultiplied TYPE_INT_ARGB data; the row stride is four
            // bytes per pixel, so a 100 by 50 image gives 20000 bytes with rows of 400.
            val imageInfo = ImageInfo(w, h, org.jetbrains.skia.ColorType.BGRA_8888, org.jetbrains.skia.ColorAlphaType.UNPREMUL)
            return org.jetbrains.skia.Image.makeRaster(imageInfo, bytes, image.getWidth(null) * 4)
        }
    }
}
