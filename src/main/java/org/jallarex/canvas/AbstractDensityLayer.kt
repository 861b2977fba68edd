/*
 * Rasterizes shapes, lines, points, rectangles and ellipses into a grid of per-pixel hit counters
 * instead of colors, so overlapping drawing builds up a density map. The overlay array stores
 * width*height counts in row-major order, and each cell is raised by one every time a drawing step
 * touches that pixel. The drawing surface g is the entry point: outlines go through the shared
 * Bresenham drawer and one of two visitors, while fill flattens a shape into polygons and
 * scan-fills them column by column with a sorted active-edge list. Clipping uses the inclusive
 * rectangle cx1..cx2, cy1..cy2, which must be set together with overlay, width and height before g
 * draws anything.
 */
package org.jallarex.canvas

import com.macrofocus.common.collection.arraycopy
import org.jallarex.color.MkColor
import org.jallarex.geom.PathIterator
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.geom.Shape
import org.jallarex.graphics.AbstractIGraphics
import org.jallarex.graphics.Edge
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.line.BresenhamLineDrawer
import org.jallarex.graphics.line.LineDrawer

open class AbstractDensityLayer {
    /**
     * Row-major counters, indexed as y * width + x, so it needs at least width * height cells;
     * reading it before it is assigned throws, because it is lateinit.
     */
    protected lateinit var overlay: IntArray
    var width = 0
        protected set

    var height = 0
        protected set


    /**
     * Inclusive clip bounds: a coordinate counts as outside only when it is below cx1/cy1 or above
     * cx2/cy2.
     */
    protected var cx1: Int = 0

    protected var cy1: Int = 0

    protected var cx2: Int = 0

    protected var cy2: Int = 0

    /**
     * Chosen whenever an endpoint may lie outside the clip box; it bounds-checks every pixel
     * against the overlay.
     */
    private val safeLineVisitor: LineDrawer.LineVisitor = SafeLineVisitor()

    /**
     * Chosen only when both endpoints are inside the clip box, which relies on that box lying
     * within the overlay.
     */
    private val unsafeLineVisitor: LineDrawer.LineVisitor = UnsafeLineVisitor()

    // Ignores points that fall outside the overlay
    private inner class SafeLineVisitor internal constructor() : LineDrawer.LineVisitor {
        override fun process(x: Int, y: Int) {
            if (x >= 0 && y >= 0 && x < width && y < height) {
                overlay[y * width + x]++
            }
        }
    }

    // Assumes the caller has already checked that the point lies inside the overlay
    private inner class UnsafeLineVisitor internal constructor() : LineDrawer.LineVisitor {
        override fun process(x: Int, y: Int) {
            overlay[y * width + x]++
        }
    }

    /**
     * Implements only the calls that can become counter increments. Colour, alpha and line width
     * are ignored, and path building and transforms throw UnsupportedOperationException.
     */
    protected val g: IGraphics = object : AbstractIGraphics() {
        override fun isThreadSafe(): Boolean {
            return true
        }

        override fun getLineWidth(): Double {
            return 0.0
        }

        override fun setLineWidth(lineWidth: Double) {}

        override fun getColor(): MkColor = TODO("Not yet implemented")

        override fun setColor(color: MkColor) {}

        override fun setGlobalAlpha(alpha: Double) {}

        override fun beginPath() {
            throw UnsupportedOperationException()
        }

        override fun moveTo(x: Double, y: Double) {
            throw UnsupportedOperationException()
        }

        override fun lineTo(x: Double, y: Double) {
            throw UnsupportedOperationException()
        }

        override fun closePath() {
            throw UnsupportedOperationException()
        }

        override fun stroke() {
            throw UnsupportedOperationException()
        }

        override fun fill() {
            throw UnsupportedOperationException()
        }

        override fun draw(shape: Shape) {
            // Curves are flattened into straight segments, so only move, line and close segments
            // need handling below.
            val pi = shape.getFlattenPathIterator(flatness)
            val data = FloatArray(6)
            var previousX = 0
            var previousY = 0
            var startX = 0
            var startY = 0
            // Is true only for the first segment after a move, so each later segment of the same
            // sub-path passes false to the line drawer.
            var firstPoint = true
            while (!pi.isDone()) {
                val segType: Int = pi.currentSegment(data)
                when (segType) {
                    PathIterator.SEG_MOVETO -> {
                        previousX = data[0].toInt()
                        previousY = data[1].toInt()
                        startX = previousX
                        startY = previousY
                        firstPoint = true
                    }
                    // A close is a line back to the sub-path's start
                    PathIterator.SEG_LINETO, PathIterator.SEG_CLOSE -> {
                        val currentX = if (segType == PathIterator.SEG_CLOSE) startX else data[0].toInt()
                        val currentY = if (segType == PathIterator.SEG_CLOSE) startY else data[1].toInt()
                        // If any endpoint is outside the clip box, the bounds-checking visitor is
                        // used; otherwise every pixel is incremented without checks.
                        if (previousX < cx1 || previousX > cx2 || previousY < cy1 || previousY > cy2 || currentX < cx1 || currentX > cx2 || currentY < cy1 || currentY > cy2) {
                            lineDrawer.drawLine(previousX, previousY, currentX, currentY, width, height, safeLineVisitor, firstPoint)
                        } else {
                            lineDrawer.drawLine(previousX, previousY, currentX, currentY, width, height, unsafeLineVisitor, firstPoint)
                        }

                        firstPoint = false
                        previousX = currentX
                        previousY = currentY
                    }
                    else -> throw Error("Segmented type $segType" + "unsupported")
                }
                pi.next()
            }
        }

        // Uses the same visitor choice as draw; a Double overload truncates its arguments and
        // delegates here.
        override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
            if (x1 < cx1 || x1 > cx2 || y1 < cy1 || y1 > cy2 || x2 < cx1 || x2 > cx2 || y2 < cy1 || y2 > cy2) {
                lineDrawer.drawLine(x1, y1, x2, y2, width, height, safeLineVisitor, true)
            } else {
                lineDrawer.drawLine(x1, y1, x2, y2, width, height, unsafeLineVisitor, true)
            }
        }

        override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
            drawLine(x1.toInt(), y1.toInt(), x2.toInt(), y2.toInt())
        }

        // Performs no bounds check; callers must clip first.
        private fun plot(x: Int, y: Int) {
            overlay[y * width + x]++
        }

        // Covers x1 up to but not including x2.
        private fun plotH(x1: Int, y: Int, x2: Int) {
            for (x in x1 until x2) {
                plot(x, y)
            }
        }

        // Clamps only the x range to cx1..cx2; y is not checked, unlike plotVHClipped below.
        private fun plotHClipped(x1: Int, y: Int, x2: Int) {
            if (x1 <= cx2 && x2 >= cx1) {
                plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
            }
        }

        private fun plotVHClipped(x1: Int, y: Int, x2: Int) {
            if (y >= cy1 && y <= cy2 && x1 <= cx2 && x2 >= cx1) {
                plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
            }
        }

        // Unlike plotH, this includes both ends.
        private fun plotV(y1: Int, x: Int, y2: Int) {
            for (y in y1..y2) {
                plot(x, y)
            }
        }

        // Clamps the rows to cy1..cy2 and draws the inclusive span; x is trusted to be within the
        // clip columns, as scanFillVertical only passes such columns.
        private fun plotVClipped(y1: Int, x: Int, y2: Int) {
            var top = y1
            var bottom = y2
            if (top <= cy2 && bottom >= cy1) {
                if (top < cy1) {
                    top = cy1
                }
                if (bottom > cy2) {
                    bottom = cy2
                }
                for (y in top..bottom) {
                    plot(x, y)
                }
            }
        }

        override fun translate(x: Int, y: Int) {
            throw UnsupportedOperationException()
        }

        override fun rotate(theta: Double) {
            throw UnsupportedOperationException()
        }

        // Each closed sub-path of the flattened shape is gathered into its own vertex list and
        // scan-filled separately. Sub-paths that are not closed are chained into one list, with a
        // closing vertex added between them.
        override fun fill(s: Shape) {
            val b = s.bounds2D
            val x1 = b.x.toInt()
            val y1 = b.y.toInt()
            // Truncated inclusive bounds, used only to skip shapes that lie entirely outside the
            // clip box.
            val x2 = (x1 + b.width - 1).toInt()
            val y2 = (y1 + b.height - 1).toInt()
            if (x1 > cx2 || y1 > cy2 || x2 < cx1 || y2 < cy1) {
                return
            }
            val i = s.getFlattenPathIterator(flatness)
            while (!i.isDone()) {
                // Vertex buffers start at 100 entries and double whenever they fill up (see
                // below).
                var x = IntArray(100)
                var y = IntArray(100)
                var closeX = 0
                var closeY = 0
                var count = 0
                val coords = FloatArray(6)
                var didClose = true
                while (!i.isDone()) {
                    val segment: Int = i.currentSegment(coords)
                    when (segment) {
                        PathIterator.SEG_MOVETO -> {
                            // A move that arrives while the previous sub-path is still open first
                            // closes that sub-path back to its start point.
                            if (!didClose) {
                                x[count] = closeX
                                y[count] = closeY
                                count++
                            }
                            closeX = coords[0].toInt()
                            x[count] = closeX
                            closeY = coords[1].toInt()
                            y[count] = closeY
                            didClose = false
                            count++
                        }
                        PathIterator.SEG_LINETO -> {
                            x[count] = coords[0].toInt()
                            y[count] = coords[1].toInt()
                            didClose = false
                            count++
                        }
                        // The closing vertex repeats the start point; the edge builder skips pairs
                        // of vertices with equal x, so this adds no extra edge.
                        PathIterator.SEG_CLOSE -> {
                            x[count] = closeX
                            y[count] = closeY
                            count++
                            didClose = true
                        }
                        else -> {
                            println("Unsupported type $segment")
                        }
                    }
                    // Grows before the next write, so x[count] always stays in range, including
                    // the extra closing vertex written after the loop.
                    if (count >= x.size) {
                        var tmp = x
                        x = IntArray(x.size * 2)
                        arraycopy(tmp, 0, x, 0, tmp.size)
                        tmp = y
                        y = IntArray(y.size * 2)
                        arraycopy(tmp, 0, y, 0, tmp.size)
                    }
                    if (!didClose) {
                        i.next()
                        continue
                    }
                    // After a close, the iterator is advanced past that segment so the outer loop
                    // begins at the next sub-path.
                    if (!i.isDone()) {
                        i.next()
                    }
                    break
                }
                if (!didClose) {
                    x[count] = closeX
                    y[count] = closeY
                    count++
                }
                // One bucket head per scan column, indexed by absolute column, so every column
                // reached must be below max(height, width).
                val edges: Array<Edge> = Array(Math.max(height, width)) { Edge() }
                if (count > 2) {
                    // A polygon needs at least three vertices. The scan covers the shape's columns
                    // narrowed to cx1..cx2.
                    scanFillVertical(edges, x, y, count, Math.max(b.x.toInt(), cx1), Math.min((b.x + b.width - 1).toInt(), cx2))
                }
            }
        }

        // Fills the polygon one column at a time. Edges wait in per-column buckets until their
        // first column; at each column, the edges crossing it are kept in the active list sorted
        // by intersect, and each pair of them bounds a vertical span.
        fun scanFillVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, minx: Int, maxx: Int) {
            val active: Edge = Edge()
            var scan: Int
            buildEdgeListVertical(edges, x, y, cnt)
            scan = minx
            while (scan <= maxx) {
                // Moves into the active list the edges whose first column is scan, keeping it
                // sorted.
                buildActiveList(edges, scan, active)
                if (active.next != null) {
                    plotVClipped(scan, active)
                    updateActiveList(scan, active)
                    resortActiveList(active)
                }
                // The moved edges have been relinked into the active list, so this only detaches
                // the bucket head.
                edges[scan].next = null
                scan++
            }
        }

        protected fun scanFillHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, miny: Int, maxy: Int) {
            val active: Edge = Edge()
            var scan: Int
            buildEdgeListHorizontal(edges, x, y, cnt)
            scan = miny
            while (scan <= maxy) {
                buildActiveList(edges, scan, active)
                if (active.next != null) {
                    plotHClipped(scan, active)
                    updateActiveList(scan, active)
                    resortActiveList(active)
                }
                edges[scan].next = null
                scan++
            }
        }

        // list is a sentinel head. An edge whose intersect equals an existing one goes after it,
        // because the loop breaks only on a strictly smaller value.
        fun insertEdge(list: Edge, edge: Edge) {
            var p: Edge? = null
            var q: Edge? = null
            q = list
            p = q!!.next
            while (p != null) {
                if (edge.intersect < p.intersect) {
                    break
                }
                q = p
                p = p.next
            }
            edge.next = q!!.next
            q.next = edge
        }

        // Row-wise twin of buildEdgeListVertical, with x and y swapped; it needs cnt of at least
        // 2.
        fun buildEdgeListHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
            var yPrev = 0
            var edge: Edge? = null
            var i: Int
            var v1: Int
            var v2: Int
            // Steps v1 back from the last vertex past any run of equal y, so the first edge formed
            // links v1 to vertex 0.
            yPrev = y[cnt - 2]
            v1 = cnt - 1
            while (v1 >= 1) {
                yPrev = y[v1 - 1]
                if (yPrev != y[v1]) {
                    break
                }
                v1--
            }
            i = 0
            while (i < cnt) {
                v2 = i
                if (y[v1] != y[v2]) {
                    edge = Edge()
                    if (y[v1] < y[v2]) {
                        makeEdgeRecHorizontal(edges, v1, v2, yNext(i, x, y, cnt), edge, x, y)
                    } else {
                        makeEdgeRecHorizontal(edges, v2, v1, yPrev, edge, x, y)
                    }
                    yPrev = y[v1]
                }
                v1 = v2
                i++
            }
        }

        // Turns consecutive vertex pairs with different x into edges, going through the list as a
        // closed ring, and passes the x of the neighbouring vertex beyond the upper end so that
        // makeEdgeRecVertical can tell extremes from pass-through vertices.
        fun buildEdgeListVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
            var xPrev = 0
            var edge: Edge? = null
            var i: Int
            var v1: Int
            var v2: Int
            // Steps v1 back from the last vertex past any run of equal x, so that v1 and xPrev
            // describe the edge that wraps around into vertex 0.
            xPrev = x[cnt - 2]
            v1 = cnt - 1
            while (v1 >= 1) {
                xPrev = x[v1 - 1]
                if (xPrev != x[v1]) {
                    break
                }
                v1--
            }
            i = 0
            while (i < cnt) {
                v2 = i
                if (x[v1] != x[v2]) {
                    edge = Edge()
                    if (x[v1] < x[v2]) {
                        // The edge runs rightward, so its upper end is v2 and the neighbour beyond
                        // it is the next vertex with a different x.
                        makeEdgeRecVertical(edges, v1, v2, xNext(i, x, y, cnt), edge, x, y)
                    } else {
                        // The edge runs leftward, so its upper end is v1 and the neighbour beyond
                        // it is the x of the vertex before v1.
                        makeEdgeRecVertical(edges, v2, v1, xPrev, edge, x, y)
                    }
                    xPrev = x[v1]
                }
                v1 = v2
                i++
            }
        }

        // Walks forward cyclically to the first vertex whose y differs from vertex k; callers
        // guarantee that one exists, because the loop would never end otherwise.
        fun yNext(k: Int, x: IntArray?, y: IntArray, cnt: Int): Int {
            var j: Int
            j = if (k + 1 >= cnt) 0 else k + 1
            while (y[k] == y[j]) {
                j = if (j + 1 >= cnt) 0 else j + 1
            }
            return y[j]
        }

        // Same walk as yNext, on x.
        fun xNext(k: Int, x: IntArray, y: IntArray?, cnt: Int): Int {
            var j: Int
            j = if (k + 1 >= cnt) 0 else k + 1
            while (x[k] == x[j]) {
                j = if (j + 1 >= cnt) 0 else j + 1
            }
            return x[j]
        }

        // Row-wise twin of makeEdgeRecVertical, clipped to cy1..cy2.
        fun makeEdgeRecHorizontal(edges: Array<Edge>, lower: Int, upper: Int, yComp: Int, edge: Edge, x: IntArray, y: IntArray) {
            edge.dPerScan = ((x[upper] - x[lower]).toFloat() / (y[upper] - y[lower]))
            edge.intersect = x[lower].toFloat()
            if (y[lower] < cy1) {
                edge.intersect += edge.dPerScan * (cy1 - y[lower])
            }
            if (y[upper] < yComp) {
                edge.upper = y[upper] - 1
            } else {
                edge.upper = y[upper]
            }
            if (y[lower] <= cy2 && edge.upper >= cy1) {
                insertEdge(edges[Math.max(cy1, y[lower])], edge)
            }
        }

        // Example: lower (2,4) and upper (6,12) give dPerScan = 8/4 = 2.0 and intersect = 4; with
        // cx1 = 3, intersect starts at 4 + 2*1 = 6, and the edge goes into bucket 3.
        fun makeEdgeRecVertical(edges: Array<Edge>, lower: Int, upper: Int, xComp: Int, edge: Edge, x: IntArray, y: IntArray) {
            edge.dPerScan = ((y[upper] - y[lower]).toFloat() / (x[upper] - x[lower]))
            edge.intersect = y[lower].toFloat()
            if (x[lower] < cx1) {
                edge.intersect += edge.dPerScan * (cx1 - x[lower])
            }
            // If the path keeps moving right past the upper vertex, the edge stops one column
            // early, so that vertex is counted once and not by both edges that share it. At an
            // extreme, both edges keep it.
            if (x[upper] < xComp) {
                edge.upper = x[upper] - 1
            } else {
                edge.upper = x[upper]
            }
            // Edges entirely left or right of the clip columns are dropped.
            if (x[lower] <= cx2 && edge.upper >= cx1) {
                insertEdge(edges[Math.max(cx1, x[lower])], edge)
            }
        }

        // Saves p.next before inserting, because insertEdge overwrites it.
        fun buildActiveList(edges: Array<Edge>, scan: Int, active: Edge?) {
            var p: Edge? = null
            var q: Edge? = null
            p = edges[scan].next
            while (p != null) {
                q = p.next
                insertEdge(active!!, p)
                p = q
            }
        }

        fun plotHClipped(scan: Int, active: Edge) {
            var p1: Edge? = null
            var p2: Edge? = null
            var x1: Int
            var x2: Int
            p1 = active.next
            while (p1 != null) {
                p2 = p1.next
                x1 = (p1.intersect + 0.5f).toInt()
                x2 = p2!!.intersect.toInt()
                plotHClipped(x1, scan, x2)
                p1 = p2.next
            }
        }

        // Edges are taken in pairs, so the active list must hold an even number of them. Example:
        // intersects 3.4 and 7.8 give y1 = 3 and y2 = 7, which fills rows 3 to 7.
        fun plotVClipped(scan: Int, active: Edge) {
            var p1: Edge? = null
            var p2: Edge? = null
            var y1: Int
            var y2: Int
            p1 = active.next
            while (p1 != null) {
                p2 = p1.next
                y1 = (p1.intersect + 0.5f).toInt()
                y2 = p2!!.intersect.toInt()
                plotVClipped(y1, scan, y2)
                p1 = p2.next
            }
        }

        // An edge's last column is upper: it is drawn at that column and then removed. Surviving
        // edges step to the next column by dPerScan.
        fun updateActiveList(scan: Int, active: Edge) {
            var p: Edge? = null
            var q: Edge? = null
            p = active.next
            q = active
            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q!!)
                } else {
                    p.intersect = p.intersect + p.dPerScan
                    q = p
                    p = p.next
                }
            }
        }

        // Removes from one bucket the edges that end at or before scan, without moving any
        // intersects.
        protected fun prepareEdgeList(edges: Array<Edge>, scan: Int) {
            var p: Edge? = null
            var q: Edge? = null
            q = edges[scan]
            p = q.next
            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q!!)
                } else {
                    q = p
                    p = p.next
                }
            }
        }

        // Unlinks the node after q; q must have a successor.
        fun deleteAfter(q: Edge) {
            val p: Edge = q.next!!
            q.next = p.next
        }

        // Rebuilds the list by insertion, because edges stepped with different slopes can swap
        // order.
        fun resortActiveList(active: Edge) {
            var p: Edge? = null
            var q: Edge? = null
            p = active.next
            active.next = null
            while (p != null) {
                q = p.next
                insertEdge(active, p)
                p = q
            }
        }

        // Bypasses the clip box; only overlay bounds are checked.
        override fun drawPoint(point: Point2D?) {
            if (point != null) {
                safeLineVisitor.process(point.x.toInt(), point.y.toInt())
            }
        }

        // Fills the ellipse inscribed in r with an integer midpoint walk from the top (x=0, y=b).
        // r1 grows down from the top edge and r2 grows up from the bottom edge, and when a
        // diagonal step ends a band, both are filled as mirror strips. Example: r = (0,0,10,10)
        // gives a = b = 5, t = -200, xcrit = 19; since -200 + 25*5 < 19, the first step widens r1
        // to (4,0,2,1).
        override fun fillCircle(r: Rectangle2D) {
            // Rectangles with a side of 2 or less are filled as plain rectangles.
            if (r.width <= 2 || r.height <= 2) {
                fillRectangle2D(r)
            } else {
                val a = (r.width / 2).toInt()
                val b = (r.height / 2).toInt()

                val a2 = (a * a).toLong()
                val b2 = (b * b).toLong()
                val xcrit = 3 * a2 / 4 + 1
                val ycrit = 3 * b2 / 4 + 1
                var t = b2 + a2 - 2 * a2 * b
                var x = 0
                var y = b
                var dxt = b2 * (3 + x + x)
                var dyt = a2 * (3 - y - y)
                val d2xt = b2 + b2
                val d2yt = a2 + a2

                var r1: Rectangle? = null
                var r2: Rectangle? = null

                // The strips start one pixel high at the centre column: one pixel wide for odd
                // widths, zero wide for even ones.
                r1 = Rectangle(r.x.toInt() + a, r.y.toInt(), r.width.toInt() and 1, 1)
                r2 = Rectangle(r.x.toInt() + a, (r.y + r.height).toInt() - 1, r.width.toInt() and 1, 1)
                while (y > 0) {
                    if (t + a2 * y < xcrit) { // e_x+dxt+d2xt+t >= 0
                        x++
                        t += dxt
                        dxt += d2xt
                        r1.ix--
                        r1.iwidth += 2
                        r2.ix--
                        r2.iwidth += 2
                        continue
                    }
                    if (t - b2 * x >= ycrit) { // e_y+dyt+d2yt+t <= 0
                        y--
                        t += dyt
                        dyt += d2yt
                        r1.iheight += 1
                        r2.iheight += 1
                        r2.iy -= 1
                        continue
                    }
                    x++
                    y--
                    t += dxt + dyt
                    dxt += d2xt
                    dyt += d2yt
                    // A zero-width strip is not filled yet; it only grows in height.
                    if (r1.width <= 0.0 || r1.height <= 0.0) {
                        r1.iheight += 1
                        r2.iheight += 1
                        r2.iy -= 1
                    } else {
                        // Strips are filled only while they do not overlap, so the middle band is
                        // counted once by the fill after the loop.
                        if (r1.y + r1.height < r2.y) {
                            fillRectangle2D(r1)
                            fillRectangle2D(r2)
                        }
                        r1.iy += r1.height.toInt()
                        r1.iheight = 1
                        r2.iy -= 1
                        r2.iheight = 1
                    }
                    r1.ix--
                    r1.iwidth += 2
                    r2.ix--
                    r2.iwidth += 2
                }
                // Fills the full-width middle band between the two strips; if they have met or
                // crossed, the overlap region is filled instead while x <= a.
                if (r1.y < r2.y) {
                    r1.ix = r.x.toInt()
                    r1.iwidth = r.width.toInt()
                    r1.iheight = (r2.y + r2.height - r1.y).toInt()
                    fillRectangle2D(r1)
                } else if (x <= a) {
                    r1.ix = r.x.toInt()
                    r1.iwidth = r.width.toInt()
                    r1.iheight = (r1.y + r1.height - r2.y).toInt()
                    r1.iy = r2.y.toInt()
                    fillRectangle2D(r1)
                }
            }
        }

        // Inclusive of x2. Rows outside cy1..cy2 are skipped, but x is not clamped to the clip
        // box; when either end falls outside it, each pixel is checked against the overlay
        // instead.
        fun horizontalLine(x1: Int, y: Int, x2: Int) {
            if (y >= cy1 && y <= cy2) {
                if (x1 < cx1 || x1 > cx2 || x2 < cx1 || x2 > cx2) {
                    var x = x1
                    while (x <= x2) {
                        safeLineVisitor.process(x, y)
                        x++
                    }
                } else {
                    var x = x1
                    while (x <= x2) {
                        unsafeLineVisitor.process(x, y)
                        x++
                    }
                }
            }
        }

        // Covers columns x..x+width-1 and rows y..y+height-1; a height of zero or less draws
        // nothing.
        override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) {
            val x2 = x + width - 1
            for (h in 0 until height) {
                horizontalLine(x, y + h, x2)
            }
        }

        // Truncates the right edge and the row count separately, so (0.5, 0, 2.0, 3.0) covers
        // columns 0 to 1 and rows 0 to 2.
        override fun fillRectangle2D(rectangle: Rectangle2D) {
            val x2 = (rectangle.x + rectangle.width).toInt() - 1
            for (h in 0 until rectangle.height.toInt()) {
                horizontalLine(rectangle.x.toInt(), (rectangle.y + h).toInt(), x2)
            }
        }
    }

    companion object {
        /**
         * One drawer instance is shared by all layers.
         */
        private val lineDrawer: LineDrawer = BresenhamLineDrawer()
        /**
         * Tolerance passed to getFlattenPathIterator when curves are flattened into line segments.
         */
        private const val flatness = 0.33333
    }
}
