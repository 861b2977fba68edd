/*
 * Renders a drawing as a density map: prepare sizes the buffers, lets iDrawing draw through g,
 * reads the per-pixel counts in overlay and writes palette colours into the image's backing int
 * array. Render then converts that image and draws it at the canvas origin. Resize replaces image
 * and overlay together, so both share one width-by-height row-major layout.
 */
package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import java.awt.Point
import java.awt.image.BufferedImage
import java.awt.image.DataBuffer
import java.awt.image.DataBufferInt
import java.awt.image.DirectColorModel
import java.awt.image.Raster
import java.awt.image.SinglePixelPackedSampleModel
import java.util.Hashtable
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.pressure.Pressure

/**
 * Layer using drawing density
 * The drawing is rendered using the IDrawing interface, and the values are stored in an intensity matrix
 *
 * @param iDrawing the drawing rendered into the intensity matrix
 * @param width the canvas width
 * @param height the canvas height
 */
class DensitySwingLayer(private val iDrawing: IDrawing, width: Int, height: Int,private val antialiasing:Boolean,private val pressure:Pressure,private val paletteProvider: PaletteProvider): AbstractDensityLayer(),DrawScopeLayer {

    companion object{
        private const val MULTITHREADED=false
    }

    private var image: BufferedImage? = null


    init {
        resize(width, height)
    }


     override fun prepare(width:Int, height:Int) {

        resize(width,height)

        if (iDrawing.isActive && width > 0 && height > 0) {

            iDrawing.draw(g, null, width,
                height, Rectangle(0, 0, width, height))

            // Counts below 1 are painted as background, so the palette range runs from the
            // transformed value of 1 to the transformed maximum count.
            val m=computeMax().toDouble()

            val min=pressure.transform(1.0)
            val max=pressure.transform(m)

            val buffer = (image!!.raster.dataBuffer as DataBufferInt)
            val pixels = buffer.data



            val r= max-min
            val n= overlay.size
            for(i in 0..<n){
                val v=overlay[i]
                if(v>0){
                    val t = pressure.transform(v.toDouble())
                    // Index runs from 0 at count 1 to colorCount-1 at the maximum; for example,
                    // with 256 colours, min 0 and max 10, t=5 gives (5*255)/10 = 127.
                    val index=((((t - min) * (paletteProvider.palette.colorCount - 1)) / r).toInt())
                    val c= paletteProvider.palette.getColorAt(index)
                    pixels[i]=getIntFromColor(c)
                }else{
                    // With the alpha mask in the top byte, this is white with zero alpha, so empty
                    // pixels are transparent.
                    pixels[i]=0xFFFFFF
                }
            }
        }
        // The filtered copy replaces the image that render draws.
        if(antialiasing)image = createAntiAliasedImage(image)

    }


    fun resize( newWidth: Int, newHeight: Int) {
        // A same-size or non-positive request keeps the current buffers and only zeroes the
        // counts.
        if ((this.width == newWidth && this.height == newHeight) || newWidth <= 0 || newHeight <= 0) {
            clear()
        } else {
            // Each int holds alpha in bits 24-31, then red, green and blue.
            val bandMasks = intArrayOf(0xFF0000, 0xFF00, 0xFF, -0x1000000)
            val raster = Raster.createWritableRaster(
                SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, newWidth, newHeight, bandMasks),
                Point(0, 0)
            )
            val colorModel = DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF, -0x1000000)
            val image = BufferedImage(colorModel, raster, false, Hashtable<Any?, Any?>())
            val overlay = IntArray(newWidth * newHeight)
            this.width = newWidth
            this.height = newHeight
            this.image = image
            this.overlay=overlay

            // The clip bounds span the whole new grid.
            cx1 = 0
            cy1 = 0
            cx2 = newWidth - 1
            cy2 = newHeight - 1


        }
    }

    override fun render(g: DrawScope?) {
        if (iDrawing.isActive && image!= null && g!=null) {
            image?.let {
                // The image is converted again on every render call.
                g.drawContext.canvas.nativeCanvas?.drawImage(BufferedSwingLayer.convertToSkijaImage(it)!!,0f,0f)
            }
        }
    }

    private fun createAntiAliasedImage(img: BufferedImage?): BufferedImage? {
        return if (img != null) AntiAliasingBufferedImageOp().filter(img, null) else null
    }

    fun clear() {
        // Image is only set by a successful resize, so this skips clearing before any buffers
        // exist.
        if (image != null) overlay.fill(0)
    }


    /**
     * Returns 0 when every count is zero.
     */
    fun computeMax():Int {
        var m = 0
        for(v in overlay)if(v>m)m=v
        return m
    }

}
