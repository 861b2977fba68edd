// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.format

/** Turns a value into the text shown for it. */
interface CPFormat<E> {
    fun format(value: E): String
}
