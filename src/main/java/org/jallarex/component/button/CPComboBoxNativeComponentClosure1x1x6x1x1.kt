package org.jallarex.component.button

internal class CPComboBoxNativeComponentClosure1x1x6x1x1<E>(private val setSelection: (E?) -> Unit, private val label: E) : () -> Unit {
    override fun invoke() {
        setSelection(label)
    }
}
