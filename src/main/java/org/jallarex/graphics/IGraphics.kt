/*
 * Declares the surface an IDrawing paints on: colour, line width and dash, global alpha, a current
 * path, shapes, lines, rectangles, circles, transforms, text and labels. AbstractIGraphics maps
 * the rectangle and circle calls onto shapes and paths and leaves text and labels empty.
 * DirectSwingLayer sets the starting colour through setColor before a drawing runs.
 */
package org.jallarex.graphics

import com.macrofocus.common.geom.PreferredSize
import org.jetbrains.skia.Font
import org.jallarex.color.MkColor
import org.jallarex.font.CPFontMetrics
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.labeling.EnhancedLabel

/** The surface an [IDrawing] draws on. */
interface IGraphics {
    enum class TextBaseline {
        /**
         * Alphabetic is the only baseline declared.
         */
        Alphabetic
    }

    fun isThreadSafe(): Boolean

    fun getLineWidth(): Double

    fun setLineWidth(lineWidth: Double)

    fun setLineDash(dashPattern: FloatArray?)

    fun getColor(): MkColor

    fun setColor(color: MkColor)

    fun setGlobalAlpha(alpha: Double)

    fun beginPath()

    fun moveTo(x: Double, y: Double)

    fun lineTo(x: Double, y: Double)

    fun closePath()

    fun stroke()

    fun fill()

    fun draw(shape: Shape)

    fun fill(shape: Shape)

    /**
     * There are Int and Double overloads; CrossingLines uses the Int one.
     */
    fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int)

    fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double)

    fun drawPoint(point: Point2D?)

    fun fillRectangle(x: Int, y: Int, width: Int, height: Int)

    fun drawRectange(x: Int, y: Int, width: Int, height: Int)

    fun fillRectangle2D(rectangle: Rectangle2D)

    /**
     * AbstractIGraphics fills the ellipse inscribed in r, so a non-square r gives an oval.
     */
    fun fillCircle(r: Rectangle2D)

    fun translate(x: Int, y: Int)

    fun rotate(theta: Double)

    fun setTextBaseline(baseline: TextBaseline?)

    fun setFont(font: Font?)

    fun getStringBounds(text: String): Rectangle2D

    fun getStringWidth(text: String): Float

    fun getStringHeight(text: String): Float

    fun getAscent(): Double

    fun getDescent(): Double

    fun getFontMetrics(): CPFontMetrics?

    fun drawString(text: String, x: Float, y: Float)

    fun paintLabel(l: EnhancedLabel, x: Int, y: Int, w: Int, h: Int)

    fun sizeLabel(l: EnhancedLabel, w: Int, h: Int): PreferredSize
}
