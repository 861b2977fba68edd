/*
 * Tests how InterpolatedPalette maps a fraction to a colour: blending between stops, holding the
 * last stop's colour past it, spreading another palette's colours evenly over 0 to 1, and
 * one-colour palettes.
 */
package org.jallarex.palette

import org.jallarex.color.colorOf
import org.junit.Assert.assertEquals
import org.junit.Test

class InterpolatedPaletteTest {
    private val red = colorOf(255, 0, 0, 255)
    private val green = colorOf(0, 255, 0, 255)
    private val blue = colorOf(0, 0, 255, 255)

    @Test
    fun blendsBetweenStopsAndHoldsTheLastBeyondThem() {
        val palette = InterpolatedPalette(InterpolatedPalette.Entry(0.0, red), InterpolatedPalette.Entry(1.0, blue))
        // At 0.2 from red to blue, red gives 255 × 0.8 = 204 and blue gives 255 × 0.2 = 51.
        assertEquals(colorOf(204, 0, 51, 255), palette.getColor(0.2))
        val short = InterpolatedPalette(InterpolatedPalette.Entry(0.0, red), InterpolatedPalette.Entry(0.5, blue))
        // 0.8 lies past the last stop at 0.5, so blue is held.
        assertEquals(blue, short.getColor(0.8))
        assertEquals(0.5, short.getHighestFraction(), 0.0)
    }

    @Test
    fun keepsTheColoursOfAnotherPaletteAtTheirFractions() {
        val white = colorOf(255, 255, 255, 255)
        // The four colours land at 0, 1/3, 2/3 and 1.
        val palette = InterpolatedPalette(FixedPalette(false, listOf(red, green, blue, white)))
        assertEquals(red, palette.getColor(0.0))
        assertEquals(green, palette.getColor(1.0 / 3))
        assertEquals(blue, palette.getColor(2.0 / 3))
        assertEquals(white, palette.getColor(1.0))
    }

    @Test
    fun aPaletteOfOneColourHoldsItEverywhere() {
        // With a single stop, any fraction returns that stop's colour.
        assertEquals(red, InterpolatedPalette(InterpolatedPalette.Entry(0.0, red)).getColor(0.7))
        assertEquals(green, InterpolatedPalette(FixedPalette(false, listOf(green))).getColor(0.3))
    }
}
