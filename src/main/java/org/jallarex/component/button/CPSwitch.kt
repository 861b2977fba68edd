/*
 * Shows a Material 3 switch bound to a swappable boolean property, with visibility toggled
 * separately. The composable reads the property holder and visibility as state, and draws the
 * switch only when a property is present and visible.
 */
package org.jallarex.component.button

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

/**
 * Switch component, wraps a [MutableProperty] of type [Boolean]. Toggling the [CPSwitch] edits the property,
 * and property changes recompose the [CPSwitch].
 *
 */
class CPSwitch(property: MutableProperty<Boolean>? = SimpleProperty.newInstance(true)) : CPComponent {
    /**
     * Keeping the bound property in its own property lets setProperty rebind the switch by
     * recomposing rather than by rebuilding the component.
     */
    private val property: SimpleProperty<MutableProperty<Boolean>?> = SimpleProperty.newInstance(property)
    private val visible = SimpleProperty.newInstance(true)

    override val nativeComponent = @Composable {
        val currentProperty by this.property.toState()
        val isVisible by visible.toState()

        if (currentProperty != null && isVisible) {
            // The setter taken from toState is what a toggle calls, so each toggle is written back
            // into the bound property.
            val (checked, setChecked) = currentProperty!!.toState()

            Switch(checked = checked, onCheckedChange = { setChecked(it) })
        }
    }

    /**
     * Passing null draws nothing until a property is set again.
     */
    fun setProperty(property: MutableProperty<Boolean>?) {
        this.property.value = property
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}
