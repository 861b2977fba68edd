/*
 * Turns a set of color stops, each a color at a fraction, into a fixed table of 256 colors that
 * the FixedPalette parent stores. Every constructor fills the entries and then calls
 * updateFixedColorGradient to rebuild the table. For each sample, computeColor finds the two
 * neighboring stops around its fraction and interpolate mixes their colors. In Ramps mode the
 * channels blend linearly; in Bands mode the lower stop's color is kept. The mode is private,
 * starts as Ramps and is only read here.
 */
package org.jallarex.palette

import com.macrofocus.common.collection.SortedSet
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.color.uAlpha
import org.jallarex.color.uBlue
import org.jallarex.color.uGreen
import org.jallarex.color.uRed

class InterpolatedPalette(var entries: SortedSet<Entry>) : FixedPalette(false, emptyList()) {

    private val mode: MutableProperty<Mode> = SimpleProperty(Mode.Ramps)

    private enum class Mode {
        Ramps, Bands
    }

    /**
     * Ordering, equals and hashCode use only the fraction, so two stops at the same fraction with
     * different colors count as equal.
     */
    class Entry(val fraction: Double, val color: MkColor) : Comparable<Entry> {
        override fun compareTo(other: Entry) = fraction.compareTo(other.fraction)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as Entry

            if (fraction != other.fraction) return false
            return true
        }

        override fun hashCode(): Int {
            return fraction.hashCode()
        }


    }

    /**
     * This rebuilds from the primary constructor's entries; the secondary constructors rebuild
     * again after filling theirs.
     */
    init {
        updateFixedColorGradient()
    }

    constructor(palette: Palette) : this(SortedSet<Entry>(compareBy { it.fraction })) {
        repeat(palette.colorCount) {
            val c = palette.getColorAt(it)
            // Colors are spread evenly: with 5 colors, i/4 gives 0, 0.25, 0.5, 0.75, 1.0. For a
            // single color, maxOf makes the divisor 1, so it lands at 0.
            entries.add(Entry(1.0 * it / maxOf(palette.colorCount - 1, 1), c))
        }
        updateFixedColorGradient()
    }

    constructor(vararg entries: Entry) : this(SortedSet<Entry>(compareBy { it.fraction }, entries.asList())) {
        updateFixedColorGradient()
    }

    private fun updateFixedColorGradient() {
        if (entries.isNotEmpty()) {
            val colors = ArrayList<MkColor>()

            repeat(256) { i ->
                val fraction = 1.0 * i / (256 - 1)
                val color = computeColor(fraction)
                // If computeColor returns null, this throws IllegalStateException.
                checkNotNull(color, { "Null color $fraction, $color" })
                colors.add(color)
            }
            setColors (colors)
            setColorCount (colors.size)
        } else {
            setColors (emptyList())
            setColorCount (0)
        }
    }

    private fun computeColor(fraction: Double): MkColor? {
        if (entries.isNotEmpty()) {

            var previous: Entry? = null
            for (current in entries) {
                // The first pair whose closed range holds the fraction wins. With stops at 0.0 and
                // 0.5, a fraction of 0.25 gives v = 0.5.
                if (previous != null && fraction in previous.fraction..current.fraction) {
                    val v = 1.0 * (fraction - previous.fraction) / (current.fraction - previous.fraction)
                    return interpolate(previous.color, current.color, v)
                }
                previous = current
            }

            // This is reached when no pair matched, for example with one stop or a fraction
            // outside the stops. The color is clamped to the nearest end stop.
            if (fraction <= entries.first().fraction) {
                return entries.first().color
            }
            if (fraction > entries.last().fraction) {
                return entries.last().color
            }
        }
        return null
    }

    private fun interpolate(c1: MkColor, c2: MkColor, p: Double): MkColor = when (mode.value) {
        Mode.Ramps -> {
            // At the exact ends the stop's own color is returned, with no per-channel rounding.
            if (p == 0.0) {
                c1
            } else if (p == 1.0) {
                c2
            } else {
                colorOf(
                        ramp(c1.uRed, c2.uRed, p),
                        ramp(c1.uGreen, c2.uGreen, p),
                        ramp(c1.uBlue, c2.uBlue, p),
                        ramp(c1.uAlpha, c2.uAlpha, p)
                )
            }
        }
        // Each segment keeps its lower stop's color, which gives hard steps between stops.
        Mode.Bands -> c1
    }

    fun getEntrySet(): Set<Entry> = entries

    /**
     * With no entries, the range falls back to the parent's.
     */
    override fun getLowestFraction(): Double {
        return if (entries.isNotEmpty()) entries.first().fraction else super.getLowestFraction()
    }

    override fun getHighestFraction(): Double {
        return if (entries.isNotEmpty()) entries.last().fraction else super.getHighestFraction()
    }

    // Linear blend of two 8-bit channel values
    private fun ramp(c1: Int, c2: Int, p: Double) = ((c1 and 0xff) * (1.0 - p) + (c2 and 0xff) * p).toInt()

}
