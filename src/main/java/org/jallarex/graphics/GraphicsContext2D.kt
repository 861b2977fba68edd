/*
 * Declares a canvas-style drawing context. A path is built with beginPath, the moveTo, lineTo,
 * curve and rect calls, and closePath. It is then painted with fill or stroke, or used to clip.
 * Setters cover fill and stroke colours, line width, global alpha, font and transform, and save
 * and restore sit alongside them.
 */
package org.jallarex.graphics

import org.jetbrains.skia.Font
import org.jallarex.color.MkColor
import org.jallarex.text.CPTextMetrics

/** A canvas-style drawing context: a current path, fill and stroke colours, a font and a transform. */
interface GraphicsContext2D {
    /**
     * The result offers only a width, since that is all CPTextMetrics declares.
     */
    fun getTextMetrics(text: String): CPTextMetrics

    fun drawGradient(color1: MkColor, color2: MkColor, x: Double, y: Double, w: Double, h: Double, isVertical: Boolean)

    fun save()

    fun restore()

    fun translate(x: Double, y: Double)

    fun scale(x: Double, y: Double)

    fun rotate(degrees: Double)

    fun transform(mxx: Double, myx: Double, mxy: Double, myy: Double, mxt: Double, myt: Double)

    fun setTransform(mxx: Double, myx: Double, mxy: Double, myy: Double, mxt: Double, myt: Double)

    fun setGlobalAlpha(alpha: Double)

    fun setFill(p: MkColor)

    fun setStroke(p: MkColor)

    fun setLineWidth(lw: Double)

    fun setFont(f: Font)

    fun fillText(text: String, x: Double, y: Double)

    fun beginPath()

    fun moveTo(x0: Double, y0: Double)

    fun lineTo(x1: Double, y1: Double)

    fun quadraticCurveTo(xc: Double, yc: Double, x1: Double, y1: Double)

    fun bezierCurveTo(xc1: Double, yc1: Double, xc2: Double, yc2: Double, x1: Double, y1: Double)

    fun rect(x: Double, y: Double, w: Double, h: Double)

    fun closePath()

    fun fill()

    fun stroke()

    fun clip()

    fun fillRect(x: Double, y: Double, w: Double, h: Double)

    fun strokeRect(x: Double, y: Double, w: Double, h: Double)

    fun strokeLine(x1: Double, y1: Double, x2: Double, y2: Double)
}
