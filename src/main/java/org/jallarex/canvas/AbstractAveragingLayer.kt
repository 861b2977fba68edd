package org.jallarex.canvas

import org.jallarex.color.MkColor
import org.jallarex.color.uBlue
import org.jallarex.color.uGreen
import org.jallarex.color.uRed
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

/*
Accumulates the colours of everything drawn into a per-pixel overlay. Polygons are filled
with a scan line algorithm; each pixel keeps the sum of the colours painted over it and
the number of times it was painted, so its colour can be averaged over the overlays.
*/
@Suppress("SpellCheckingInspection", "MemberVisibilityCanBePrivate", "unused")
open class AbstractAveragingLayer {

    companion object {
        /**
         * A single drawer held in the companion object, so every layer and every AveragingGraphics
         * instance shares it for all of its line work.
         */
        private val lineDrawer: LineDrawer = BresenhamLineDrawer()
        /**
         * The flatness passed to getFlattenPathIterator, which sets how closely the straight
         * segments it returns must follow curves; draw and fill therefore only ever see move, line
         * and close segments.
         */
        private const val flatness = 0.33333
    }

    /**
     * One paint counter per pixel, indexed y * width + x. Both arrays are lateinit, so a subclass
     * must assign them, sized width * height, before anything is drawn through g.
     */
    protected lateinit var overlay: IntArray
    /**
     * Per-pixel running sums of red, green and blue, each paint adding a value in 0..1. Dividing a
     * sum by the matching overlay count gives the averaged channel.
     */
    protected lateinit var rgb: Array<FloatArray>
    /**
     * Bounds checked by the visitor: any pixel outside 0..width-1 by 0..height-1 is dropped. Only
     * subclasses can set them.
     */
    var width = 0
        protected set
    var height = 0
        protected set
    /**
     * An inclusive clip rectangle, cx1..cx2 by cy1..cy2. Only fill, the clipped plot helpers and
     * the edge builders use it; lines, points and rectangles are limited only by width and height.
     */
    protected var cx1 = 0
    protected var cy1 = 0
    protected var cx2 = 0
    protected var cy2 = 0

    /**
     * The drawing surface subclasses paint through. Every pixel it touches goes through
     * lineVisitor into overlay and rgb.
     */
    protected val g: IGraphics = AveragingGraphics()

    /**
     * Supports only direct drawing of shapes, lines, points, rectangles and circles. The
     * path-building calls and transforms throw UnsupportedOperationException.
     */
    private inner class AveragingGraphics : AbstractIGraphics() {
        override fun isThreadSafe(): Boolean = false
        // Line width is reported as 0 and setLineWidth ignores its value, so lines are always the
        // one-pixel lines produced by lineDrawer.
        override fun getLineWidth(): Double = 0.0
        override fun setLineWidth(lineWidth: Double) {}

        // Alpha is ignored, so each paint adds the full colour and counts once.
        override fun setGlobalAlpha(alpha: Double) {}

        // Null until setColor is called. While it is null, getColor throws and the visitor paints
        // nothing.
        private var color: MkColor? = null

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

        override fun getColor(): MkColor {
            return color!!
        }

        override fun setColor(c: MkColor) {
            color = c
        }

        // Walks the flattened outline, truncating each vertex to an int, and draws every line or
        // close segment as a one-pixel line. firstPoint is passed as true only for the first
        // segment after each move.
        override fun draw(s: Shape) {
            val pi = s.getFlattenPathIterator(flatness)
            val data = FloatArray(6)
            var previousX = 0
            var previousY = 0
            var startX = 0
            var startY = 0
            var firstPoint = true
            while (!pi.isDone()) {
                // Any segment other than move, line or close stops drawing with an Error.
                when (val segType = pi.currentSegment(data)) {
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

                        // Lines are bounded by width and height rather than by the clip rectangle.
                        lineDrawer.drawLine(previousX, previousY, currentX, currentY, width, height, lineVisitor, firstPoint)
                        firstPoint = false

                        previousX = currentX
                        previousY = currentY
                    }

                    else -> throw Error("Segmented type unsupported")
                }
                pi.next()
            }
        }

        override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
            // A standalone line has no previous segment, so firstPoint is always true here.
            lineDrawer.drawLine(x1, y1, x2, y2, width, height, lineVisitor, true)
        }

        override fun drawLine(x1: Double, y1: Double, x2: Double, y2: Double) {
            // toInt truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
            drawLine(x1.toInt(), y1.toInt(), x2.toInt(), y2.toInt())
        }

        private fun plot(x: Int, y: Int) {
            lineVisitor.process(x, y)
        }

        // The span is half-open: x2 itself is never plotted.
        private fun plotH(x1: Int, y: Int, x2: Int) {
            for (x in x1 until x2) {
                plot(x, y)
            }
        }

        // Skips spans that miss cx1..cx2 and clamps the rest before handing them to plotH. For
        // example, x1 = -5 and x2 = 10 with a clip of 0..7 calls plotH(0, y, 7), which plots x =
        // 0..6.
        private fun plotHClipped(x1: Int, y: Int, x2: Int) {
            if (x1 <= cx2 && x2 >= cx1) {
                plotH(if (x1 < cx1) cx1 else x1, y, if (x2 > cx2) cx2 else x2)
            }
        }

        // Unlike plotH, both ends are plotted.
        private fun plotV(y1: Int, x: Int, y2: Int) {
            for (y in y1..y2) {
                plot(x, y)
            }
        }

        // Inclusive at both ends after clamping. For example, y1 = -3 and y2 = 4 with a clip of
        // 0..10 plots y = 0..4.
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

        // Fills a shape one polygon at a time. Vertices are gathered from the flattened path into
        // the x and y arrays until a close, then each polygon is scan-filled column by column
        // between the clip columns the shape's bounds overlap.
        override fun fill(s: Shape) {
            val b = s.bounds2D
            val x1 = b.x.toInt()
            val y1 = b.y.toInt()
            // Inclusive right and bottom pixel. For example, b.x = 10 and width = 5 gives x2 = 14.
            val x2 = (b.x + b.width - 1).toInt()
            val y2 = (b.y + b.height - 1).toInt()
            // Shapes whose bounds miss the clip rectangle are skipped before any edges are built.
            if (x1 > cx2 || y1 > cy2 || x2 < cx1 || y2 < cy1) {
                return
            }

            val i = s.getFlattenPathIterator(flatness)
            while (!i.isDone()) {
                // Fresh arrays with room for 100 vertices are made for each polygon.
                var x = IntArray(100)
                var y = IntArray(100)
                var closeX = 0
                var closeY = 0
                var count = 0
                val coords = FloatArray(6)
                // Starts as true so the first move does not append a closing vertex.
                var didClose = true
                while (!i.isDone()) {
                    val segment = i.currentSegment(coords)
                    when (segment) {
                        PathIterator.SEG_MOVETO -> {
                            // A move that follows an unclosed sub-path first appends that
                            // sub-path's start point, then begins a new one in the same arrays.
                            // Unclosed sub-paths therefore merge into one vertex list.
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

                        PathIterator.SEG_CLOSE -> {
                            x[count] = closeX
                            y[count] = closeY
                            count++
                            didClose = true
                        }

                        else -> {
                            // Other segment types are only logged and add no vertex.
                            System.out.println("Unsupported type $segment")
                        }
                    }

                    // increase the size of the array
                    if (count >= x.size) {
                        var tmp = x
                        x = IntArray(x.size * 2)
                        com.macrofocus.common.collection.arraycopy(tmp, 0, x, 0, tmp.size)
                        tmp = y
                        y = IntArray(y.size * 2)
                        com.macrofocus.common.collection.arraycopy(tmp, 0, y, 0, tmp.size)
                    }
                    // After a close, the iterator is advanced past it and the inner loop ends, so
                    // each closed sub-path is filled on its own.
                    if (didClose) {
                        if (!i.isDone()) {
                            i.next()
                        }
                        break
                    }
                    i.next()
                }
                // Any polygon still open when the path runs out is closed back to its start point.
                if (!didClose) {
                    x[count] = closeX
                    y[count] = closeY
                    count++
                }

                // One sentinel Edge per bucket, indexed by scan column. Bucket indices come from
                // clip columns, so they must stay below max(width, height).
                val maxSize = Math.max(height, width)
                val edges = Array(maxSize) { Edge() }
                // With fewer than three vertices there is no area to fill.
                if (count > 2) {
                    scanFillVertical(
                        edges,
                        x,
                        y,
                        count,
                        Math.max(b.x.toInt(), cx1),
                        Math.min(b.x.toInt() + b.width.toInt() - 1, cx2)
                    )
                }
            }
        }

        ///// The following are implementation of Scan-line algorithm

        protected fun scanFillHorizontal(
            edges: Array<Edge>,
            x: IntArray,
            y: IntArray,
            cnt: Int,
            miny: Int,
            maxy: Int
        ) {
            // The sentinel Edge heads the active list, which is kept sorted by intersect. For each
            // row: edges starting there join, spans between pairs are plotted, finished edges
            // leave and the rest step forward, the list is re-sorted, and the row's bucket is
            // cleared so the array can be reused.
            val active = Edge()
            buildEdgeListHorizontal(edges, x, y, cnt)
            for (scan in miny..maxy) {
                buildActiveList(edges, scan, active)
                plotHClipped(scan, active)
                updateActiveList(scan, active)
                resortActiveList(active)
                // Clearing the bucket header leaves edges free of stale links for the next
                // polygon.
                edges[scan].next = null
            }
        }

        // The column-wise twin of scanFillHorizontal. Scans run over x, and the spans plotted are
        // vertical runs of y.
        fun scanFillVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int, minx: Int, maxx: Int) {
            val active = Edge()
            buildEdgeListVertical(edges, x, y, cnt)
            for (scan in minx..maxx) {
                buildActiveList(edges, scan, active)
                plotVClipped(scan, active)
                updateActiveList(scan, active)
                resortActiveList(active)
                edges[scan].next = null
            }
        }

        // Sorted insertion after the header node, ascending by intersect. An edge equal to
        // existing entries goes after them. The list must not be null.
        fun insertEdge(list: Edge?, edge: Edge) {
            var q: Edge = list!!
            var p = q.next
            while (p != null) {
                if (edge.intersect < p.intersect) {
                    // Setting p to null is what ends the walk once the insertion point is found.
                    p = null
                } else {
                    q = p
                    p = p.next
                }
            }
            edge.next = q.next
            q.next = edge
        }

        // Starts v2 at the last vertex and walks back past vertices sharing its y, so yprev
        // becomes the last y that differs. Each non-horizontal pair (v2, i) then becomes an edge
        // oriented from its smaller y to its larger y. Needs cnt of at least 2.
        fun buildEdgeListHorizontal(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
            var v2: Int
            var yprev: Int
            var e: Edge? = null
            yprev = y[cnt - 2]
            v2 = cnt - 1
            while (v2 >= 1) {
                yprev = y[v2 - 1]
                if (yprev != y[v2]) break
                v2--
            }
            for (i in 0..<cnt) {
                // Horizontal edges are skipped. They add no crossings, and their slope would
                // divide by zero.
                if (y[v2] != y[i]) {
                    e = Edge()
                    if (y[v2] < y[i]) {
                        // The third argument is the y of the vertex after the upper end. It
                        // decides whether the upper end is shortened, so that a vertex the outline
                        // passes straight through is crossed once, while an extremum keeps both
                        // edges.
                        makeEdgeRecHorizontal(
                            edges, v2, i, yNext(i, x, y, cnt),
                            e, x, y
                        )
                    } else {
                        makeEdgeRecHorizontal(
                            edges, i, v2, yprev, e, x, y
                        )
                    }
                    yprev = y[v2]
                }
                // Each vertex becomes the start of the next edge, and the loop wraps the polygon
                // from its last vertex to its first.
                v2 = i
            }
        }

        // The same construction with x and y swapped, producing edges for column scans.
        fun buildEdgeListVertical(edges: Array<Edge>, x: IntArray, y: IntArray, cnt: Int) {
            var v2: Int
            var xprev: Int
            var e: Edge? = null
            xprev = x[cnt - 2]
            v2 = cnt - 1
            while (v2 >= 1) {
                xprev = x[v2 - 1]
                if (xprev != x[v2]) break
                v2--
            }
            for (i in 0..<cnt) {
                if (x[v2] != x[i]) {
                    e = Edge()
                    if (x[v2] < x[i]) {
                        makeEdgeRecVertical(
                            edges, v2, i, xNext(i, x, y, cnt),
                            e, x, y
                        )
                    } else {
                        makeEdgeRecVertical(
                            edges, i, v2, xprev, e, x, y
                        )
                    }
                    xprev = x[v2]
                }
                v2 = i
            }
        }

        // Returns the y-coordinate of the first vertex after k
        // whose y-coordinate differs from y[k]
        fun yNext(k: Int, x: IntArray?, y: IntArray, cnt: Int): Int {
            var j: Int

            // Indices wrap from cnt - 1 back to 0. The loop ends because callers only ask for a
            // vertex whose neighbour v2 has a different y.
            j = if ((k + 1) >= cnt) 0 else k + 1
            while (y[k] == y[j]) if ((j + 1) >= cnt) j = 0 else j++
            return (y[j])
        }

        // Returns the x-coordinate of the first vertex after k
        // whose x-coordinate differs from x[k]
        fun xNext(k: Int, x: IntArray, y: IntArray?, cnt: Int): Int {
            var j: Int

            // Wraps the same way. It ends because callers only ask for a vertex whose neighbour v2
            // has a different x.
            j = if ((k + 1) >= cnt) 0 else k + 1
            while (x[k] == x[j]) if ((j + 1) >= cnt) j = 0 else j++
            return (x[j])
        }

        fun makeEdgeRecHorizontal(
            edges: Array<Edge>, lower: Int, upper: Int, yComp: Int, edge: Edge, x: IntArray, y: IntArray
        ) {
            // Change in x per row. For example, lower (0, 0) and upper (10, 5) give 2.0.
            edge.dPerScan = (x[upper] - x[lower]).toFloat() / (y[upper] - y[lower])
            edge.intersect = x[lower].toFloat()
            // An edge starting above the clip is advanced to row cy1. With the example above and
            // cy1 = 2, intersect becomes 0 + 2 * 2 = 4.
            if (y[lower] < cy1) {
                edge.intersect += edge.dPerScan * (cy1 - y[lower])
            }
            // When the outline keeps rising past the upper vertex, this edge stops one row early
            // and the next edge covers that row.
            if (y[upper] < yComp) {
                edge.upper = y[upper] - 1
            } else {
                edge.upper = y[upper]
            }

            // Insert non-horizontal edge into the correct bucket
            if (y[lower] > cy2 || edge.upper < cy1) {
                return
            }
            // The bucket is the edge's first visible row, so a clipped edge joins the active list
            // at cy1.
            insertEdge(edges[Math.max(cy1, y[lower])], edge)
        }

        fun makeEdgeRecVertical(
            edges: Array<Edge>, lower: Int, upper: Int, xComp: Int, edge: Edge, x: IntArray, y: IntArray
        ) {
            // Change in y per column, mirroring makeEdgeRecHorizontal.
            edge.dPerScan = (y[upper] - y[lower]).toFloat() / (x[upper] - x[lower])
            edge.intersect = y[lower].toFloat()
            if (x[lower] < cx1) {
                edge.intersect += edge.dPerScan * (cx1 - x[lower])
            }
            if (x[upper] < xComp) {
                edge.upper = x[upper] - 1
            } else {
                edge.upper = x[upper]
            }

            // Insert non-vertical edge into the correct bucket
            if (x[lower] > cx2 || edge.upper < cx1) {
                return
            }
            insertEdge(edges[Math.max(cx1, x[lower])], edge)
        }

        // Moves every edge starting at this scan into the active list. The next pointer is saved
        // first because insertEdge rewrites it.
        fun buildActiveList(edges: Array<Edge>, scan: Int, active: Edge?) {
            var p: Edge?
            var q: Edge? = null
            p = edges[scan].next
            while (p != null) {
                q = p.next
                insertEdge(active, p)
                p = q
            }
        }

        // Pairs consecutive active edges as entry and exit. The start is rounded and the end
        // truncated, so intersects of 2.4 and 7.9 give x1 = 2 and x2 = 7, and plotH then paints
        // 2..6. An odd edge count makes p2!! throw.
        fun plotHClipped(scan: Int, active: Edge) {
            var p1: Edge? = active.next
            var p2: Edge? = null
            while (p1 != null) {
                p2 = p1.next
                val x1 = (p1.intersect + 0.5f).toInt()
                val x2 = p2!!.intersect.toInt()
                plotHClipped(x1, scan, x2)
                p1 = p2.next
            }
        }

        // The same pairing for column scans. Intersects of 2.4 and 7.9 paint y = 2..7, because
        // plotVClipped includes both ends.
        fun plotVClipped(scan: Int, active: Edge) {
            var p1: Edge? = active.next
            var p2: Edge? = null
            while (p1 != null) {
                p2 = p1.next
                val y1 = (p1.intersect + 0.5f).toInt()
                val y2 = p2!!.intersect.toInt()
                plotVClipped(y1, scan, y2)
                p1 = p2.next
            }
        }

        // Edges whose upper end is at or before this scan are unlinked. The rest have intersect
        // stepped by dPerScan ready for the next scan. q stays put after a deletion so the next
        // node is checked from the same predecessor.
        fun updateActiveList(scan: Int, active: Edge) {
            var p = active.next
            var q = active

            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q)
                } else {
                    p!!.intersect += p.dPerScan
                    q = p
                    p = p.next
                }
            }
        }

        // Removes from one bucket the edges already finished at this scan, without stepping any
        // intersect.
        protected fun prepareEdgeList(edges: Array<Edge>, scan: Int) {
            var p: Edge?
            var q: Edge
            q = edges[scan]
            p = q.next
            while (p != null) {
                if (scan >= p.upper) {
                    p = p.next
                    deleteAfter(q)
                } else {
                    q = p
                    p = p.next
                }
            }
        }

        // Unlinks the node after q. q must have a successor.
        fun deleteAfter(q: Edge) {
            val p: Edge = q.next!!
            q.next = p.next
        }

        // Stepping can make edges cross, so the whole list is detached and rebuilt by insertion to
        // restore ascending intersect order.
        fun resortActiveList(active: Edge) {
            var p = active.next
            var q: Edge? = null
            active.next = null

            /* Re-insert elements in active list so they're in proper order */
            while (p != null) {
                q = p.next
                insertEdge(active, p)
                p = q
            }
        }

        ////////// End of implementation of Scan-line algorithm

        override fun drawPoint(point: Point2D?) {
            // Null points are ignored. Others are truncated to ints and painted once.
            if (point != null) {
                lineVisitor.process(point.x.toInt(), point.y.toInt())
            }
        }

        /**
         * Fills a circle with this context.
         * @param r the rectangle of the circle.
         */
        override fun fillCircle(r: Rectangle2D) {
            if (r.width <= 2.0 || r.height <= 2.0) {
                fillRectangle2D(r)
                return
            }
            var x: Int
            var y: Int
            // Semi-axes are truncated, so a width of 9 gives a = 4.
            val a = (r.width / 2).toInt()
            val b = (r.height / 2).toInt()
            x = 0
            y = b
            val a2 = (a * a).toLong()
            val b2 = (b * b).toLong()
            // Thresholds compared against the error term to choose among stepping x, stepping y,
            // or both.
            val xcrit = (3 * a2 / 4 + 1)
            val ycrit = (3 * b2 / 4 + 1)
            // t is the error term. dxt and dyt are its first differences for x and y steps, and
            // d2xt and d2yt are their constant second differences.
            var t = b2 + a2 - 2 * a2 * b
            var dxt = b2 * (3 + x + x)
            var dyt = a2 * (3 - y - y)
            val d2xt = (b2 + b2)
            val d2yt = (a2 + a2)


            // Starts one row high at the centre. Width and 1 makes an odd-width ellipse start one
            // pixel wide and an even one zero wide.
            val r1 = Rectangle(r.x.toInt() + a, r.y.toInt(), r.width.toInt() and 1, 1)
            // narrow
            val r2 = Rectangle(r.x.toInt() + a, r.y.toInt() + r.height.toInt() - 1, r.width.toInt() and 1, 1)
            // narrow
            while (y > 0) {
                if (t + a2 * y < xcrit) {
                    // e(x+1,y-1/2) <= 0
                    x++
                    t += dxt
                    dxt += d2xt
                    // Each x step widens both bands by one pixel on each side.
                    r1.ix--
                    r1.iwidth += 2
                    r2.ix--
                    r2.iwidth += 2
                } else if (t - b2 * x >= ycrit) {
                    // e(x+1/2,y-1) > 0
                    y--
                    t += dyt
                    dyt += d2yt
                    // A y step makes both bands one row taller. r2 grows upward by moving iy up.
                    r1.iheight++
                    r2.iheight++
                    r2.iy--
                } else {
                    // e(x+1,y-1/2) > 0 && e(x,y-1) >= 0
                    x++
                    y--
                    t += dxt + dyt
                    dxt += d2xt
                    dyt += d2yt
                    // A finished band pair is painted only if r1's bottom is above r2's top, so no
                    // row is painted twice. New one-row bands then start just inside them.
                    if (r1.width > 0 && r1.height > 0) {
                        if (r1.y + r1.height < r2.y) {
                            fillRectangle2D(r1)
                            fillRectangle2D(r2)
                        }
                        r1.iy += r1.height.toInt()
                        r1.iheight = 1
                        r2.iy--
                        r2.iheight = 1
                    } else {
                        r1.iheight++
                        r2.iheight++
                        r2.iy--
                    }
                    r1.ix--
                    r1.iwidth += 2
                    r2.ix--
                    r2.iwidth += 2
                }
            }

            // After the loop, any gap between the bands is filled as one full-width block. If the
            // bands met, the full-width overlap rows are filled only when x is at most a.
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
            } // otherwise overlap (so do not draw)
        }

        // Both ends are painted, with no clip check.
        fun horizontalLine(x1: Int, y: Int, x2: Int) {
            for (x in x1..x2) {
                lineVisitor.process(x, y)
            }
        }

        // Covers columns x..x+width-1 on each of the truncated rows. For example, x = 2 and width
        // = 3 paints columns 2..4. It is limited only by the visitor's bounds, not by the clip
        // rectangle.
        override fun fillRectangle2D(rectangle: Rectangle2D) {
            val x2 = (rectangle.x + rectangle.width).toInt() - 1
            for (i in 0..<rectangle.height.toInt()) {
                horizontalLine(rectangle.x.toInt(), (rectangle.y + i).toInt(), x2)
            }
        }

        // Coordinates are always used as pixel positions. translate and rotate throw.
        override fun translate(x: Int, y: Int) {
            throw UnsupportedOperationException()
        }

        override fun rotate(theta: Double) {
            throw UnsupportedOperationException()
        }

        // The single sink for every pixel painted by this graphics object.
        val lineVisitor = AveragingLineVisitor()

        private inner class AveragingLineVisitor : LineDrawer.LineVisitor {
            override fun process(x: Int, y: Int) {
                // Pixels outside the width by height grid are dropped silently.
                if (x < 0 || y < 0 || x >= width || y >= height) {
                    return
                }

                if (color != null) {
                    // Row-major index. One paint adds 1 to the count and adds each channel divided
                    // by 255 to the sums. Red 255 then red 0 gives a sum of 1.0 over a count of 2,
                    // which averages to 0.5.
                    val i = y * width + x
                    val c = rgb[i]
                    ++overlay[i]
                    c[0] += (color!!.uRed and 0xff) / 255f
                    c[1] += (color!!.uGreen and 0xff) / 255f
                    c[2] += (color!!.uBlue and 0xff) / 255f
                }
            }
        }
    }
}
