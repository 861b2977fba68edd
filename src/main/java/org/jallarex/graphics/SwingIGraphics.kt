/*
 * Turns IGraphics calls into calls on a Swing Graphics2D. The path calls build up one Path2D in
 * `path`. beginPath replaces it, moveTo, lineTo and closePath extend it, and stroke or fill hand
 * it to the Graphics2D. A new figure therefore needs a beginPath first, or the old segments are
 * drawn again with it. Shape arguments go through toPath, which copies their outline segment by
 * segment. Colour and line width are read from and written to the Graphics2D's own colour and
 * stroke, so they stay in effect for every later call.
 */
package org.jallarex.graphics

import androidx.compose.ui.graphics.toArgb
import java.awt.BasicStroke
import java.awt.Graphics2D
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.geom.PathIterator
import org.jallarex.geom.Point2D
import org.jallarex.geom.Shape

/** An [IGraphics] over a Swing [Graphics2D]. */
class SwingIGraphics(private val g2: Graphics2D) : AbstractIGraphics() {
    /**
     * Holds the segments added since the last beginPath. It starts empty.
     */
    private var path = Path2D.Double()

    /**
     * A stroke that is not a BasicStroke has no width to read, so 1.0 is reported for it.
     */
    override fun getLineWidth(): Double = (g2.stroke as? BasicStroke)?.lineWidth?.toDouble() ?: 1.0

    override fun setLineWidth(lineWidth: Double) {
        // Replaces the whole stroke, so the cap, join and dash of the previous stroke go back to
        // BasicStroke's defaults.
        g2.stroke = BasicStroke(lineWidth.toFloat())
    }

    /**
     * Copies all four channels. For example, an AWT colour (255, 0, 0, 128) comes back as
     * colorOf(255, 0, 0, 128).
     */
    override fun getColor(): MkColor = g2.color.let { colorOf(it.red, it.green, it.blue, it.alpha) }

    override fun setColor(color: MkColor) {
        // The `true` keeps the alpha byte of the ARGB int. Without it, java.awt.Color would treat
        // the colour as opaque.
        g2.color = java.awt.Color(color.native.toArgb(), true)
    }

    override fun setGlobalAlpha(alpha: Double) {
    }

    override fun beginPath() {
        path = Path2D.Double()
    }

    override fun moveTo(x: Double, y: Double) {
        path.moveTo(x, y)
    }

    override fun lineTo(x: Double, y: Double) {
        path.lineTo(x, y)
    }

    override fun closePath() {
        path.closePath()
    }

    override fun stroke() {
        g2.draw(path)
    }

    override fun fill() {
        g2.fill(path)
    }

    override fun draw(shape: Shape) {
        g2.draw(toPath(shape))
    }

    override fun fill(shape: Shape) {
        g2.fill(toPath(shape))
    }

    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
        g2.drawLine(x1, y1, x2, y2)
    }

    override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
        g2.draw(Line2D.Double(x1, y1, x2, y2))
    }

    override fun drawPoint(point: Point2D?) {
        // A null point draws nothing. Otherwise the coordinates are truncated to a 1-by-1 pixel,
        // so (2.7, 3.2) fills pixel (2, 3).
        if (point != null) g2.fillRect(point.x.toInt(), point.y.toInt(), 1, 1)
    }

    override fun translate(x: Int, y: Int) {
        g2.translate(x, y)
    }

    override fun rotate(theta: Double) {
        g2.rotate(theta)
    }

    /**
     * Copies a Shape's outline into a new Path2D. The array of six fits the most coordinates any
     * segment uses, which is a cubic's two control points and its end point. Each segment type
     * reads only the coordinates it needs.
     */
    private fun toPath(shape: Shape): Path2D {
        val p = Path2D.Double()
        val i = shape.getPathIterator()
        val coords = FloatArray(6)
        while (!i.isDone()) {
            when (i.currentSegment(coords)) {
                PathIterator.SEG_MOVETO -> p.moveTo(coords[0].toDouble(), coords[1].toDouble())
                PathIterator.SEG_LINETO -> p.lineTo(coords[0].toDouble(), coords[1].toDouble())
                PathIterator.SEG_QUADTO -> p.quadTo(coords[0].toDouble(), coords[1].toDouble(), coords[2].toDouble(), coords[3].toDouble())
                PathIterator.SEG_CUBICTO -> p.curveTo(coords[0].toDouble(), coords[1].toDouble(), coords[2].toDouble(), coords[3].toDouble(), coords[4].toDouble(), coords[5].toDouble())
                PathIterator.SEG_CLOSE -> p.closePath()
            }
            // Runs for every segment, including types the when does not match, so the loop always
            // moves on toward isDone.
            i.next()
        }
        return p
    }
}
