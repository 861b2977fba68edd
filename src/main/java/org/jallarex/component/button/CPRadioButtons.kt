package org.jallarex.component.button

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.selection.MutableSingleSelection
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

/**
 * Radio buttons bound to a [MutableSingleSelection]. It shows a radio button for each value, the one
 * equal to the selection's value selected; a click on one sets the selection to its value.
 *
 * @param selection The selection.
 */
class CPRadioButtons<T>(selection: MutableSingleSelection<T>? = null, vararg values: T) : CPComponent {
    private val selection: SimpleProperty<MutableSingleSelection<T>?> = SimpleProperty(selection)
    private val values = SimpleProperty<List<T>>(values.toList())
    private val disabled = SimpleProperty<Set<T?>>(emptySet())

    private val enabled = SimpleProperty.newInstance(true)

    override val nativeComponent: @Composable () -> Unit = {
        val currentSelection by this.selection.toState()
        val items by this.values.toState()
        val disabledItems by disabled.toState()

        currentSelection?.let {
            val (selected, setSelected) = it.toState()

            Column {
                for (value in items) Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selected == value, onClick = { setSelected(value) }, enabled = value !in disabledItems)
                    Text(value.toString())
                }
            }
        }
    }

    /**
     * Sets the selection.
     */
    fun setSelection(selection: MutableSingleSelection<T>?) {
        this.selection.value = selection
    }

    /**
     * Makes the button of the given value enabled or disabled.
     */
    fun setEnabled(element: T?, enabled: Boolean) {
        disabled.value = if (enabled) disabled.value - element else disabled.value + element
    }
}
