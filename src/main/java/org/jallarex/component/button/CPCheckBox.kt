package org.jallarex.component.button

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

/**
 * Checkbox component, wraps a [MutableProperty] of type [Boolean]. Input events (user clicks,
 * key presses on [CPCheckBox] edits the properties, and property changes revalidate the [CPCheckBox].
 *
 */
class CPCheckBox(label: String? = null, property: MutableProperty<Boolean>? = null) : CPComponent {
    private val property: SimpleProperty<MutableProperty<Boolean>?> = SimpleProperty.newInstance(property)
    private val enabled = SimpleProperty.newInstance(true)

    fun setProperty(property: MutableProperty<Boolean>?) {
        this.property.value = property
    }

    override val nativeComponent: @Composable () -> Unit = {
        val currentProperty by this.property.toState()
        val isEnabled by enabled.toState()

        if (currentProperty != null) {
            val (checked, setChecked) = currentProperty!!.toState()

            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = checked, onCheckedChange = { setChecked(it) }, enabled = isEnabled)
                if (label != null) Text(label)
            }
        }
    }

    /**
     * Returns [State.Checked] when the wrapped property is true, otherwise [State.Unchecked].
     * Setting [State.Undefined] stores false in the wrapped property.
     */
    var state: State
        get() {
            val value = property.value
            return if (value != null && value.value) {
                State.Checked
            } else {
                State.Unchecked
            }
        }
        set(state) {
            when (state) {
                State.Checked -> property.value?.value = true
                State.Unchecked -> property.value?.value = false
                State.Undefined -> property.value?.value = false
            }
        }

    /**
     * Makes this checkbox enabled or disabled.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }

    /**
     * Represents the state of this checkbox.
     */
    enum class State {
        Checked, Unchecked, Undefined
    }
}
