/*
 * An integer Bresenham walk for lines in any direction, visiting each step's pixel up to and
 * including the end point.
 */
package org.jallarex.graphics.line

import kotlin.math.abs

class BresenhamLineDrawer : LineDrawer {
    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, width: Int, height: Int, visitor: LineDrawer.LineVisitor, firstPoint: Boolean) {
        val dx = abs(x2 - x1)
        val dy = -abs(y2 - y1)
        val sx = if (x1 < x2) 1 else -1
        val sy = if (y1 < y2) 1 else -1
        var error = dx + dy
        var x = x1
        var y = y1
        if (firstPoint) visitor.process(x, y)
        // For (0, 0) to (3, 1), error starts at 2 and the visits are (1, 0), (2, 1) and (3, 1).
        while (x != x2 || y != y2) {
            val e2 = 2 * error
            if (e2 >= dy) {
                error += dy
                x += sx
            }
            if (e2 <= dx) {
                error += dx
                y += sy
            }
            visitor.process(x, y)
        }
    }
}
