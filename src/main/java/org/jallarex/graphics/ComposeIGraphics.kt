/*
 * Implements the program's IGraphics drawing calls on a Compose DrawScope, drawing shapes through
 * Compose and text through the underlying Skia canvas. One current color serves fills, outlines,
 * lines and text, and one current font serves measurement and drawString, so callers set both
 * before drawing. paintLabel fills an opaque label's background, clips to the label box and places
 * the text by alignment and insets, while sizeLabel measures the same text for layout. Path calls
 * need beginPath first. Drawing calls assert a non-null context, while the measuring calls never
 * touch it.
 */
package org.jallarex.graphics

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.geom.PreferredSize
import org.jetbrains.skia.Font
import org.jetbrains.skia.Rect
import org.jetbrains.skia.TextLine
import org.jallarex.color.MkColor
import org.jallarex.color.uAlpha
import org.jallarex.color.uBlue
import org.jallarex.color.uGreen
import org.jallarex.color.uRed
import org.jallarex.font.CPFontFactory
import org.jallarex.font.CPFontMetrics
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.labeling.EnhancedLabel
import javax.swing.SwingConstants
import kotlin.math.max

class ComposeIGraphics(val context: DrawScope?) : AbstractIGraphics() {

    private var path: Path? = null

    /**
     * Shared by every drawing call, and also overwritten by paintLabel with an opaque label's
     * background.
     */
    private var color: MkColor? = null

    private var font: Font? = CPFontFactory.getInstance().createDefaultFont()

    override fun paintLabel(l: EnhancedLabel, x: Int, y: Int, w: Int, h: Int) {
        // The text paint carries the label's foreground, with each channel masked to 0..255; label
        // text never uses the current color.
        val textPaint = Paint().asFrameworkPaint()
        textPaint.isAntiAlias = true
        textPaint.setARGB(l.foreground!!.uAlpha and 0xFF, l.foreground!!.uRed and 0xFF,
            l.foreground!!.uGreen and 0xFF, l.foreground!!.uBlue and 0xFF)

        // Leaves the current color set to the background afterwards, so later calls that relied on
        // the earlier color must set it again.
        if (l.isOpaque) {
            color = l.background!!
            fillRectangle(x, y, w, h)
        }

        if (context != null) {
            val nativeContext = context.drawContext.canvas.nativeCanvas

            val text = l.text
            if (text != null) {
                nativeContext.save()

                // When the label asks for a minimum number of characters, the text is skipped
                // unless that prefix fits inside the insets. The prefix is measured with the font
                // set through setFont, not with the label's font. For example, minimum 3, text
                // "Hello", prefix width 20 and w 30 with insets 8 and 8 gives 20 > 14, so only the
                // background is drawn.
                val minimumCharactersToDisplay = l.minimumCharactersToDisplay
                if (minimumCharactersToDisplay != null) {
                    if (text.length > minimumCharactersToDisplay) {
                        val s = text.substring(0, minimumCharactersToDisplay)
                        val width = font!!.measureTextWidth(s)
                        if (width > w - l.insetLeft - l.insetRight) {
                            // Pairs with the save above before leaving early.
                            nativeContext.restore()
                            return
                        }
                    }
                }

                // Skia's Rect takes left, top, right and bottom, so the clip is exactly the label
                // box and any text overflow is cut there.
                val clip = Rect(x.toFloat(), y.toFloat(), x + w.toFloat(), y + h.toFloat())
                nativeContext.clipRect(clip)

                // These are ink bounds relative to the baseline origin, and top is negative for
                // glyphs above the baseline. So y + insetTop - r.top puts the top of the tallest
                // glyph at the inset: y 0, insetTop 2 and r.top -12 give a baseline at 14.
                val r = l.font!!.measureText(text)
                // Any alignment other than left, leading, right, trailing or center draws no text.
                when (l.horizontalAlignment) {
                    // left / leading
                    SwingConstants.LEFT, SwingConstants.LEADING -> nativeContext.drawTextLine(TextLine.make(text, l.font!!),
                        x + l.insetLeft,
                        y + l.insetTop - r.top,
                        textPaint)


                    // right / trailing
                    SwingConstants.RIGHT, SwingConstants.TRAILING -> {
                        // This is the free space left of the text after the insets. For example, w
                        // 100, insets 5 and 5 and text width 40 give 50, so the text spans x + 55
                        // to x + 95. The value is clamped at zero, so wider text starts at the
                        // left inset and is cut by the clip.
                        val start = max(0.0, (w - l.insetLeft - l.insetRight - (r.right - r.left)).toDouble())
                        nativeContext.drawTextLine(TextLine.make(text, l.font!!),
                            x + l.insetLeft + start.toFloat(),
                            y + l.insetTop - r.top,
                            textPaint)
                    }

                    // center
                    SwingConstants.CENTER -> {
                        // Half of the same free space: with the numbers above it is 25, so the
                        // text starts at x + 30.
                        val center = max(0.0, (w - l.insetLeft - l.insetRight - (r.right - r.left)).toDouble() / 2)
                        nativeContext.drawTextLine(TextLine.make(text, l.font!!),
                            x + l.insetLeft + center.toFloat(),
                            y + l.insetTop - r.top,
                            textPaint)
                    }

                    else -> {}
                }

                nativeContext.restore()
            }
        }
    }

    override fun sizeLabel(l: EnhancedLabel, w: Int, h: Int): PreferredSize {
        // Each property is recomputed on every access from the label's text and font. The minimum
        // width is 0 and the maximum is unbounded, so only the height is pinned.
        return object : PreferredSize {
            override val minimumSize: Dimension
                get() {
                    return Dimension(0, preferredHeight.toInt())
                }
            override val preferredHeight: Double
                get() {
                    val text = l.text
                    val b = computeStringBounds(text, l.font!!)
                    return b.height.toDouble()
                }
            override val preferredSize: Dimension
                get() {
                    val text = l.text
                    val b = computeStringBounds(text, l.font!!)
                    return Dimension(b.width.toInt(), b.height.toInt())
                }
            override val maximumSize: Dimension
                get() {
                    return Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
                }
        }
    }

    /**
     * Uses ink bounds rather than advance width and truncates each side to Int: right 40.7 and
     * left 0.5 give a width of 40. Throws if the font is null.
     */
    fun computeStringBounds(s: String?, myFont: Font?): Dimension {
        val r = myFont!!.measureText(s)
        return Dimension((r.right - r.left).toInt(), (r.bottom - r.top).toInt())
    }

    override fun getLineWidth(): Double {
        return 0.0
    }

    override fun setLineWidth(lineWidth: Double) {
    }

    override fun setLineDash(dashPattern: FloatArray?) {
    }

    override fun setGlobalAlpha(alpha: Double) {
    }

    override fun getColor(): MkColor {
        return color!!
    }

    override fun setColor(color: MkColor) {
        this.color = color
    }

    /**
     * Outlines only Rectangle2D shapes, at width 1; any other shape draws nothing.
     */
    override fun draw(geometry: Shape) {
        if (geometry is Rectangle2D) context!!.drawRect(color!!.native, Offset(geometry.x.toFloat(), geometry.y.toFloat()), Size(geometry.width.toFloat(), geometry.height.toFloat()), style = Stroke(width = 1.0f))
    }

    /**
     * Like draw, fills only Rectangle2D shapes.
     */
    override fun fill(geometry: Shape) {
        if (geometry is Rectangle2D) context!!.drawRect(color!!.native, Offset(geometry.x.toFloat(), geometry.y.toFloat()), Size(geometry.width.toFloat(), geometry.height.toFloat()))
    }

    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
        drawLine(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())
    }

    override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
        context!!.drawLine(color!!.native, Offset(x1.toFloat(), y1.toFloat()), Offset(x2.toFloat(), y2.toFloat()))
    }

    override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
        context!!.drawRect(color!!.native, Offset(x.toFloat(), y.toFloat()), Size(width.toFloat(), height.toFloat()))
    }

    override fun drawRectange(x: Int, y: Int, width: Int, height: Int) {
        context!!.drawRect(color!!.native, Offset(x.toFloat(), y.toFloat()), Size(width.toFloat(), height.toFloat()), style = Stroke(width = 1.0f))
    }

    /**
     * Fills one 1x1 rectangle at the truncated coordinates, so (3.7, 2.2) marks (3, 2); a null
     * point draws nothing.
     */
    override fun drawPoint(point: Point2D?) {
        if (point != null) fillRectangle(point.x.toInt(), point.y.toInt(), 1, 1)
    }

    private var baseline: IGraphics.TextBaseline = IGraphics.TextBaseline.Alphabetic

    override fun setTextBaseline(baseline: IGraphics.TextBaseline?) {
        // The non-null assertion makes a null baseline throw a NullPointerException.
        this.baseline = baseline!!
    }

    override fun setFont(font: Font?) {
        this.font = font
    }

    /**
     * The bounds are relative to the baseline origin, so y is negative when the text has glyphs
     * above the baseline.
     */
    override fun getStringBounds(text: String): Rectangle2D {
        val r = font!!.measureText(text)
        return Rectangle2D.Double(r.left.toDouble(), r.top.toDouble(), r.width.toDouble(), r.height.toDouble())
    }

    override fun getStringWidth(text: String): Float {
        return font!!.measureTextWidth(text)
    }

    override fun getStringHeight(text: String): Float {
        return font!!.measureText(text).height
    }

    /**
     * Skia reports ascent as a negative offset above the baseline, and negating it gives a
     * positive distance that matches the positive descent below.
     */
    override fun getAscent(): Double {
        return -font!!.metrics.ascent.toDouble()
    }

    override fun getDescent(): Double {
        return font!!.metrics.descent.toDouble()
    }

    override fun getFontMetrics(): CPFontMetrics? {
        return null
    }

    override fun drawString(text: String, x: Float, y: Float) {
        // A fresh paint takes the current color on each call, and y is the baseline.
        val paint = org.jetbrains.skia.Paint().apply { color = this@ComposeIGraphics.color!!.native.toArgb() }
        context!!.drawContext.canvas.nativeCanvas.drawString(text, x, y, font, paint)
    }

    override fun translate(x: Int, y: Int) {
        context!!.drawContext.transform.translate(x.toFloat(), y.toFloat())
    }

    override fun rotate(theta: Double) {
        // Theta is in radians while Compose rotates in degrees about the current origin, so PI/2
        // becomes 90.
        context!!.drawContext.transform.rotate(Math.toDegrees(theta).toFloat(), Offset.Zero)
    }

    /**
     * Starts a new path; moveTo, lineTo, closePath, stroke and fill all throw until this has been
     * called once.
     */
    override fun beginPath() {
        path = Path()
    }

    override fun moveTo(x: Double, y: Double) {
        path!!.moveTo(x.toFloat(), y.toFloat())
    }

    override fun lineTo(x: Double, y: Double) {
        path!!.lineTo(x.toFloat(), y.toFloat())
    }

    override fun closePath() {
        path!!.close()
    }

    override fun stroke() {
        // Strokes with a fixed width of 1 in the current color.
        context!!.drawPath(path!!, color!!.native, style = Stroke(width = 1.0f))
    }

    override fun fill() {
        context!!.drawPath(path!!, color!!.native)
    }
}
