package org.jallarex.component.button

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.selection.MutableSingleSelection
import org.jallarex.component.CPComponent

/**
 * Radio buttons bound to a [MutableSingleSelection]. The native component currently only
 * shows the name of this class.
 *
 * @param selection The selection.
 */
class CPRadioButtons<T>(selection: MutableSingleSelection<T>? = null, vararg values: T) : CPComponent {
    private val selection: SimpleProperty<MutableSingleSelection<T>?> = SimpleProperty(selection)

    private val enabled = SimpleProperty.newInstance(true)

    override val nativeComponent: @Composable () -> Unit = {
        Text("${this::class}")
    }

    /**
     * Sets the selection.
     */
    fun setSelection(selection: MutableSingleSelection<T>?) {
        this.selection.value = selection
    }

    /**
     * Not implemented; only prints a notice.
     */
    fun setEnabled(element: T?, enabled: Boolean) {
        println("CPRadioButtons.setEnabled not implemented")
    }
}
