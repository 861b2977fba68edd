/*
 * A click action that sets the selection to its single item.
 */
package org.jallarex.component.button

internal class SelectItem<E>(private val setSelection: (E?) -> Unit, private val item: E) : () -> Unit {
    override fun invoke() {
        setSelection(item)
    }
}
