// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.collection

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CollectionFactory {
    fun <K, V> concurrentHashMap(): MutableMap<K, V> = ConcurrentHashMap()

    fun <E> copyOnWriteArrayList(): MutableList<E> = CopyOnWriteArrayList()
}

fun arraycopy(src: IntArray, srcPos: Int, dest: IntArray, destPos: Int, length: Int) {
    System.arraycopy(src, srcPos, dest, destPos, length)
}
