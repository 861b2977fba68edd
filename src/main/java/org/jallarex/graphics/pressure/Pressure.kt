package org.jallarex.graphics.pressure

/** Maps how many times a pixel was hit to the value the density layer colours. */
interface Pressure {
    fun transform(value: Double): Double
}
