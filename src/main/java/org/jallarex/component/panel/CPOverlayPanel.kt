/*
 * Holds one swappable component in a property and renders it. set replaces the current component,
 * and before the first set the panel draws nothing.
 */
package org.jallarex.component.panel

import androidx.compose.runtime.Composable
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

class CPOverlayPanel : CPComponent {
    private val component: SimpleProperty<CPComponent?> = SimpleProperty.newInstance(null)

    // Renders whichever component is currently set, or nothing
    override val nativeComponent: @Composable () -> Unit = {
        val (component) = component.toState()
        component?.nativeComponent?.invoke()
    }

    fun set(component: CPComponent) {
        // Writing the property swaps what is shown. The old component is simply no longer
        // composed.
        this.component.value = component
    }
}
