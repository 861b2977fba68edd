package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import org.jallarex.color.MkColor
import org.jallarex.graphics.GraphicsContext2D
import org.jallarex.palette.Palette

/** A layer of the canvas: prepared off the draw pass for a size, then rendered onto the DrawScope. */
interface DrawScopeLayer {
    fun prepare(width: Int, height: Int)

    fun render(g: DrawScope?)
}

enum class Rendering {
    Density, AlphaBlended, Opaque, Print
}

interface PaletteProvider {
    val palette: Palette
}

interface CanvasListener {
    fun sizeChange(width: Int, height: Int)
}

interface GraphicsContextDrawing {
    fun draw(g: GraphicsContext2D, width: Double, height: Double)
}

/** The ARGB int of the colour, alpha included. */
fun getIntFromColor(color: MkColor): Int = color.native.toArgb()
