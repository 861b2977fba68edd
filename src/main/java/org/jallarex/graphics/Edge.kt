package org.jallarex.graphics

/** An edge of a polygon in the scan-line fill's lists. */
class Edge {
    var next: Edge? = null
    var intersect: Float = 0f
    var dPerScan: Float = 0f
    var upper: Int = 0
}
