/*
 * Draws an IDrawing onto two kinds of surface. render paints it onto a Compose DrawScope through
 * ComposeIGraphics each time it is called. The companion draw paints it onto an AWT Graphics2D
 * through SwingIGraphics. Both pass the full size as the bounds and may set a starting colour
 * before the drawing runs.
 */
package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import java.awt.Composite
import java.awt.Graphics2D
import java.awt.RenderingHints
import org.jallarex.color.MkColor
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.ComposeIGraphics
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.SwingIGraphics

/** Draws the drawing straight onto the DrawScope at each render, starting in [color] when it has one. */
class DirectSwingLayer(private val iDrawing: IDrawing, private val color: MkColor?) : DrawScopeLayer {
    /**
     * Nothing is cached here, because render draws from scratch each time.
     */
    override fun prepare(width: Int, height: Int) {
    }

    override fun render(g: DrawScope?) {
        if (iDrawing.isActive && g != null) {
            val graphics = ComposeIGraphics(g)
            color?.let { graphics.setColor(it) }
            val width = g.size.width.toInt()
            val height = g.size.height.toInt()
            // Save and restore bracket the drawing, so any transform or clip it sets on the canvas
            // does not affect what is drawn after it.
            g.drawContext.canvas.save()
            iDrawing.draw(graphics, null, width, height, Rectangle(0, 0, width, height))
            g.drawContext.canvas.restore()
        }
    }

    companion object {
        fun draw(g2: Graphics2D, iDrawing: IDrawing, width: Int, height: Int, antialiasing: Boolean, paletteProvider: PaletteProvider?, color: MkColor?, composite: Composite?) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, if (antialiasing) RenderingHints.VALUE_ANTIALIAS_ON else RenderingHints.VALUE_ANTIALIAS_OFF)
            if (composite != null) g2.composite = composite
            val graphics = SwingIGraphics(g2)
            (color ?: paletteProvider?.palette?.getColor(1.0))?.let { graphics.setColor(it) }
            iDrawing.draw(graphics, null, width, height, Rectangle(0, 0, width, height))
        }
    }
}
