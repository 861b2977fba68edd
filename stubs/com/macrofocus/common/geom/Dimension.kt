// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.geom

data class Dimension(val width: Int, val height: Int)

interface PreferredSize {
    val minimumSize: Dimension
    val preferredHeight: Double
    val preferredSize: Dimension
    val maximumSize: Dimension
}
