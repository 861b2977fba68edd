// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.properties

/** A property holding a list of elements. */
class SimpleArrayProperty<T>(vararg values: T) : SimpleProperty<List<T>>(values.toList()) {
    fun setValue(vararg values: T) {
        value = values.toList()
    }

    fun append(item: T) {
        value = value + item
    }
}
