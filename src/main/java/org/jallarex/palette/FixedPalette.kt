package org.jallarex.palette

import kotlin.math.floor
import kotlin.math.roundToInt
import org.jallarex.color.MkColor

/**
 * A palette of fixed colours spread evenly over 0.0..1.0. Outside that range, a cycling palette wraps around,
 * otherwise the end colours hold.
 */
open class FixedPalette(private val cycle: Boolean, private var colors: List<MkColor>) : Palette {
    private var count = colors.size

    override val colorCount: Int
        get() = count

    fun setColors(colors: List<MkColor>) {
        this.colors = colors
    }

    fun setColorCount(colorCount: Int) {
        count = colorCount
    }

    override fun getColorAt(index: Int): MkColor = colors[index]

    override fun getColor(fraction: Double): MkColor {
        val f = if (cycle) fraction - floor(fraction) else fraction.coerceIn(0.0, 1.0)
        return getColorAt((f * (colorCount - 1)).roundToInt())
    }

    override fun getLowestFraction(): Double = 0.0

    override fun getHighestFraction(): Double = 1.0
}
