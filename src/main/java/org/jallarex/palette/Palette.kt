package org.jallarex.palette

import org.jallarex.color.MkColor

/** A list of colours, sampled by index or by a fraction of the range it is defined on. */
interface Palette {
    val colorCount: Int

    fun getColorAt(index: Int): MkColor

    fun getColor(fraction: Double): MkColor

    fun getLowestFraction(): Double

    fun getHighestFraction(): Double
}
