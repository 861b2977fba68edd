package org.jallarex.geom

interface Shape {
    val bounds2D: Rectangle2D

    /**
     * The outline as stored, curves included.
     */
    fun getPathIterator(): PathIterator

    /** The outline with its curves flattened into lines no farther than [flatness] from them. */
    fun getFlattenPathIterator(flatness: Double): PathIterator
}

/** Walks the segments of a shape's outline. */
interface PathIterator {
    /** Stores the segment's coordinates in [coords] and returns its type. */
    fun currentSegment(coords: FloatArray): Int

    fun next()

    /**
     * Becomes true once next() has stepped past the last segment.
     */
    fun isDone(): Boolean

    /**
     * The same values as java.awt.geom.PathIterator's. coords carry 2 floats for MOVETO and
     * LINETO, 4 for QUADTO, 6 for CUBICTO and none for CLOSE.
     */
    companion object {
        const val SEG_MOVETO = 0
        const val SEG_LINETO = 1
        const val SEG_QUADTO = 2
        const val SEG_CUBICTO = 3
        const val SEG_CLOSE = 4
    }
}

class Point2D(val x: Double, val y: Double)
