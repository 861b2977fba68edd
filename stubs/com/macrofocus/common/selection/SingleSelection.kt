// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.selection

import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty

/** The selected element (null when nothing is selected), settable and observable. */
interface MutableSingleSelection<E> : MutableProperty<E?>

class SimpleSingleSelection<E> : SimpleProperty<E?>(null), MutableSingleSelection<E>
