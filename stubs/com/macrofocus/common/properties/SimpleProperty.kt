// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.properties

import java.util.concurrent.CopyOnWriteArrayList

/** A [MutableProperty] that tells its listeners when its value changes. */
open class SimpleProperty<T>(value: T) : MutableProperty<T> {
    private val listeners = CopyOnWriteArrayList<PropertyListener<T>>()

    override var value: T = value
        set(value) {
            if (field != value) {
                field = value
                listeners.forEach { it.propertyChanged(value) }
            }
        }

    override fun addPropertyListener(listener: PropertyListener<T>) {
        listeners.add(listener)
    }

    override fun removePropertyListener(listener: PropertyListener<T>) {
        listeners.remove(listener)
    }

    companion object {
        fun <T> newInstance(value: T): SimpleProperty<T> = SimpleProperty(value)
    }
}
