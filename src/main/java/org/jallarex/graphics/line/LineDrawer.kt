package org.jallarex.graphics.line

interface LineDrawer {
    /** Visits each pixel of the line from (x1, y1) to (x2, y2) once, the first only when [firstPoint] is true. */
    fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, width: Int, height: Int, visitor: LineVisitor, firstPoint: Boolean)

    interface LineVisitor {
        fun process(x: Int, y: Int)
    }
}
