// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.properties

/** An observable value. */
interface Property<T> {
    val value: T

    fun addPropertyListener(listener: PropertyListener<T>)

    fun removePropertyListener(listener: PropertyListener<T>)
}

fun interface PropertyListener<T> {
    fun propertyChanged(newValue: T)
}

interface MutableProperty<T> : Property<T> {
    override var value: T
}
