/*
 * Base class for IGraphics surfaces. Integer rectangles become Rectangle shapes passed to draw and
 * fill. Circles become a path filled through beginPath, moveTo, lineTo, closePath and fill. The
 * text and label members draw nothing and measure zero. A subclass still has to supply the path,
 * colour, line and transform members.
 */
package org.jallarex.graphics

import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.geom.PreferredSize
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.jetbrains.skia.Font
import org.jallarex.font.CPFontMetrics
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.labeling.EnhancedLabel

/** Gives the members that a surface may leave to its shapes and paths; text is neither drawn nor measured. */
abstract class AbstractIGraphics : IGraphics {
    override fun isThreadSafe(): Boolean = false

    override fun setLineDash(dashPattern: FloatArray?) {}

    override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
        fillRectangle2D(Rectangle(x, y, width, height))
    }

    override fun drawRectange(x: Int, y: Int, width: Int, height: Int) {
        draw(Rectangle(x, y, width, height))
    }

    override fun fillRectangle2D(rectangle: Rectangle2D) {
        fill(rectangle)
    }

    override fun fillCircle(r: Rectangle2D) {
        // Fills a 64-sided polygon inscribed in r, so the shape is an ellipse when width and
        // height differ. For r = (0, 0, 100, 50) it starts at (100, 25), and i = 16 reaches (50,
        // 50). The loop stops at 63, and closePath returns to the start.
        val segments = 64
        beginPath()
        moveTo(r.x + r.width, r.y + r.height / 2)
        for (i in 1 until segments) {
            val angle = 2 * PI * i / segments
            lineTo(r.x + r.width / 2 * (1 + cos(angle)), r.y + r.height / 2 * (1 + sin(angle)))
        }
        closePath()
        fill()
    }

    override fun setTextBaseline(baseline: IGraphics.TextBaseline?) {}

    override fun setFont(font: Font?) {}

    override fun getStringBounds(text: String): Rectangle2D = Rectangle2D.Double(0.0, 0.0, 0.0, 0.0)

    override fun getStringWidth(text: String): Float = 0f

    override fun getStringHeight(text: String): Float = 0f

    override fun getAscent(): Double = 0.0

    override fun getDescent(): Double = 0.0

    override fun getFontMetrics(): CPFontMetrics? = null

    override fun drawString(text: String, x: Float, y: Float) {}

    override fun paintLabel(l: EnhancedLabel, x: Int, y: Int, w: Int, h: Int) {}

    override fun sizeLabel(l: EnhancedLabel, w: Int, h: Int): PreferredSize = object : PreferredSize {
        override val minimumSize = Dimension(0, 0)
        override val preferredHeight = 0.0
        override val preferredSize = Dimension(0, 0)
        override val maximumSize = Dimension(0, 0)
    }
}
