// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.collection

import java.util.TreeSet

/** A mutable set kept sorted by [comparator]. */
class SortedSet<E>(comparator: Comparator<E>, elements: Iterable<E> = emptyList()) :
    MutableSet<E> by TreeSet<E>(comparator).apply({ addAll(elements) })
