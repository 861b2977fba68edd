/*
 * Adapts a canvas-style 2D drawing API onto a Compose DrawScope. Shapes are drawn with Compose
 * calls, and text and matrix work go through the underlying Skia canvas. Fill color, stroke color,
 * line width and font are held here and read by later draw calls, so they must be set before the
 * calls that use them. Paths follow the canvas sequence: beginPath, then moveTo, lineTo, curve or
 * rect calls, then fill, stroke or clip. Every path step dereferences the current path, so calling
 * one before beginPath throws. Transforms stack on the canvas matrix, and save and restore bracket
 * them.
 */
package org.jallarex.graphics

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import org.jetbrains.skia.Font
import org.jetbrains.skia.Matrix33
import org.jallarex.canvas.ComposeTextMetrics
import org.jallarex.color.MkColor
import org.jallarex.font.CPFontFactory
import org.jallarex.text.CPTextMetrics

class CPGraphicsContext2D(private val gc: DrawScope) : GraphicsContext2D {

    /**
     * Replaced only by beginPath, so fill, stroke and clip can all reuse the same path until the
     * next beginPath.
     */
    private var path: Path? = null
    private var fill: MkColor? = null
    private var stroke: MkColor? = null
    private var lineStyle = Stroke(width = 1.0f)
    private var font: Font = CPFontFactory.getInstance().createDefaultFont()
    // The transform the context was handed with, which setTransform starts from
    private val baseTransform = gc.drawContext.canvas.nativeCanvas.localToDeviceAsMatrix33

    override fun getTextMetrics(text: String): CPTextMetrics {
        return ComposeTextMetrics(gc, font, text)
    }

    override fun drawGradient(color1: MkColor, color2: MkColor, x: Double, y: Double, w: Double, h: Double, isVertical: Boolean) {
        val start = Offset(x.toFloat(), y.toFloat())
        // The gradient runs from the top-left corner to the bottom-left corner (vertical) or the
        // top-right corner (horizontal), so color1 sits on the top or left edge. For example, x 0,
        // y 0, w 100, h 50, vertical gives an end point of (0, 50).
        val end = if (isVertical) Offset(x.toFloat(), (y + h).toFloat()) else Offset((x + w).toFloat(), y.toFloat())
        gc.drawRect(Brush.linearGradient(listOf(color1.native, color2.native), start, end), start, Size(w.toFloat(), h.toFloat()))
    }

    override fun save() {
        gc.drawContext.canvas.save()
    }

    override fun restore() {
        gc.drawContext.canvas.restore()
    }

    override fun translate(x: Double, y: Double) {
        gc.drawContext.transform.translate(x.toFloat(), y.toFloat())
    }

    override fun scale(x: Double, y: Double) {
        gc.drawContext.transform.scale(x.toFloat(), y.toFloat(), Offset.Zero)
    }

    /**
     * Degrees, turned around the current origin rather than around any shape's center.
     */
    override fun rotate(degrees: Double) {
        gc.drawContext.transform.rotate(degrees.toFloat(), Offset.Zero)
    }

    /**
     * Multiplies the given affine onto the current matrix, so it composes with earlier translate,
     * scale and rotate calls.
     */
    override fun transform(mxx: Double, myx: Double, mxy: Double, myy: Double, mxt: Double, myt: Double) {
        gc.drawContext.canvas.nativeCanvas.concat(affine(mxx, myx, mxy, myy, mxt, myt))
    }

    /**
     * Replaces the whole canvas matrix with the construction-time transform followed by the given
     * affine, discarding transforms applied since then. A restore after an earlier save still
     * brings back the saved matrix.
     */
    override fun setTransform(mxx: Double, myx: Double, mxy: Double, myy: Double, mxt: Double, myt: Double) {
        gc.drawContext.canvas.nativeCanvas.setMatrix(baseTransform.makeConcat(affine(mxx, myx, mxy, myy, mxt, myt)))
    }

    /**
     * The arguments follow the canvas (a, b, c, d, e, f) order, while Matrix33 takes rows, so the
     * first row is mxx, mxy, mxt. For example, (1, 0, 0, 1, 10, 20) yields a pure translation by
     * (10, 20).
     */
    private fun affine(mxx: Double, myx: Double, mxy: Double, myy: Double, mxt: Double, myt: Double) =
        Matrix33(mxx.toFloat(), mxy.toFloat(), mxt.toFloat(), myx.toFloat(), myy.toFloat(), myt.toFloat(), 0f, 0f, 1f)

    override fun setGlobalAlpha(alpha: Double) {
    }

    override fun setFill(p: MkColor) {
        fill = p
    }

    override fun setStroke(p: MkColor) {
        stroke = p
    }

    /**
     * Takes effect on later stroke, strokeRect and strokeLine calls; the fill calls ignore it.
     */
    override fun setLineWidth(lw: Double) {
        lineStyle = Stroke(width = lw.toFloat())
    }

    fun getFont() : Font {
        return font
    }

    fun setFont(f: java.awt.Font?) {
    }

    override fun setFont(f: Font) {
        font = f
    }

    /**
     * Draws with a fresh Skia paint in the current fill color, with y as the text baseline rather
     * than its top. Throws if no fill color has been set.
     */
    override fun fillText(text: String, x: Double, y: Double) {
        val paint = org.jetbrains.skia.Paint().apply { color = fill!!.native.toArgb() }
        gc.drawContext.canvas.nativeCanvas.drawString(text, x.toFloat(), y.toFloat(), font, paint)
    }

    override fun beginPath() {
        path = Path()
    }

    override fun moveTo(x0: Double, y0: Double) {
        path!!.moveTo(x0.toFloat(), y0.toFloat())
    }

    override fun lineTo(x1: Double, y1: Double) {
        path!!.lineTo(x1.toFloat(), y1.toFloat())
    }

    override fun quadraticCurveTo(xc: Double, yc: Double, x1: Double, y1: Double) {
        path!!.quadraticBezierTo(xc.toFloat(), yc.toFloat(), x1.toFloat(), y1.toFloat())
    }

    override fun bezierCurveTo(xc1: Double, yc1: Double, xc2: Double, yc2: Double, x1: Double, y1: Double) {
        path!!.cubicTo(xc1.toFloat(), yc1.toFloat(), xc2.toFloat(), yc2.toFloat(), x1.toFloat(), y1.toFloat())
    }

    /**
     * Adds its own subpath whose four edges return to (x, y) by lineTo without close. For example,
     * rect(10, 10, 5, 5) visits (10,10), (15,10), (15,15), (10,15) and (10,10).
     */
    override fun rect(x: Double, y: Double, w: Double, h: Double) {
        path!!.moveTo(x.toFloat(), y.toFloat())
        path!!.lineTo(x.toFloat() + w.toFloat(), y.toFloat())
        path!!.lineTo(x.toFloat() + w.toFloat(), y.toFloat() + h.toFloat())
        path!!.lineTo(x.toFloat(), y.toFloat() + h.toFloat())
        path!!.lineTo(x.toFloat(), y.toFloat())
    }

    override fun closePath() {
        path!!.close()
    }

    override fun fill() {
        gc.drawPath(path!!, fill!!.native)
    }

    override fun stroke() {
        gc.drawPath(path!!, stroke!!.native, style = lineStyle)
    }

    /**
     * Intersects the canvas clip with the current path; only restoring an earlier save widens it
     * again.
     */
    override fun clip() {
        gc.drawContext.canvas.clipPath(path!!)
    }

    override fun fillRect(x: Double, y: Double, w: Double, h: Double) {
        gc.drawRect(fill!!.native, Offset(x.toFloat(), y.toFloat()), Size(w.toFloat(), h.toFloat()))
    }

    override fun strokeRect(x: Double, y: Double, w: Double, h: Double) {
        gc.drawRect(stroke!!.native, Offset(x.toFloat(), y.toFloat()), Size(w.toFloat(), h.toFloat()), style = lineStyle)
    }

    override fun strokeLine(x1: Double, y1: Double, x2: Double, y2: Double) {
        // Only the width of the current line style is passed on here.
        gc.drawLine(stroke!!.native, Offset(x1.toFloat(), y1.toFloat()), Offset(x2.toFloat(), y2.toFloat()), lineStyle.width)
    }

    fun fillRoundRect(x: Double, y: Double, w: Double, h: Double, arcWidth: Double, arcHeight: Double) {
        // The arc sizes are diameters, halved into corner radii: arcWidth 20 and arcHeight 10 give
        // radii of 10 by 5.
        gc.drawRoundRect(fill!!.native, Offset(x.toFloat(), y.toFloat()), Size(w.toFloat(), h.toFloat()), CornerRadius(arcWidth.toFloat() / 2, arcHeight.toFloat() / 2))
    }
}
