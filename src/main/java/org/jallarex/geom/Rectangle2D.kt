/*
 * Axis-aligned rectangles as shapes. The abstract class derives bounds and a path walk from its
 * four abstract coordinates. Double stores the coordinates as doubles, and Rectangle reads them
 * live from mutable int fields.
 */
package org.jallarex.geom

abstract class Rectangle2D : Shape {
    abstract val x: kotlin.Double
    abstract val y: kotlin.Double
    abstract val width: kotlin.Double
    abstract val height: kotlin.Double

    override val bounds2D: Rectangle2D
        get() = this

    // The four corners, then close
    override fun getPathIterator(): PathIterator = object : PathIterator {
        private var index = 0

        // For Rectangle(10, 20, 30, 40) the steps give a move to (10, 20), lines to (40, 20), (40,
        // 60) and (10, 60), then close. coords needs room for two values.
        override fun currentSegment(coords: FloatArray): Int {
            if (index == 4) return PathIterator.SEG_CLOSE
            coords[0] = (if (index == 1 || index == 2) x + width else x).toFloat()
            coords[1] = (if (index >= 2) y + height else y).toFloat()
            return if (index == 0) PathIterator.SEG_MOVETO else PathIterator.SEG_LINETO
        }

        override fun next() {
            index++
        }

        // The walk is done only after the close step, so a caller sees five segments.
        override fun isDone(): Boolean = index > 4
    }

    /**
     * The edges are already straight, so flatness changes nothing.
     */
    override fun getFlattenPathIterator(flatness: kotlin.Double): PathIterator = getPathIterator()

    class Double(override val x: kotlin.Double, override val y: kotlin.Double, override val width: kotlin.Double, override val height: kotlin.Double) : Rectangle2D()
}

class Rectangle(var ix: Int, var iy: Int, var iwidth: Int, var iheight: Int) : Rectangle2D() {
    override val x: kotlin.Double
        get() = ix.toDouble()
    override val y: kotlin.Double
        get() = iy.toDouble()
    override val width: kotlin.Double
        get() = iwidth.toDouble()
    override val height: kotlin.Double
        get() = iheight.toDouble()
}
