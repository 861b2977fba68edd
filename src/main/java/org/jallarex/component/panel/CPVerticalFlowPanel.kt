/*
 * Stacks its components in a Column, top to bottom in list order, read from an array property that
 * set replaces and add appends to. A separate visibility flag, true at start, hides the whole
 * column when false. Both are read as state, so changes redraw the panel.
 */
package org.jallarex.component.panel

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.macrofocus.common.properties.SimpleArrayProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

class CPVerticalFlowPanel(vararg components: CPComponent) : CPComponent {
    private val components: SimpleArrayProperty<CPComponent> = SimpleArrayProperty(*components)
    private val visible: SimpleProperty<Boolean> = SimpleProperty.newInstance(true)

    override val nativeComponent: @Composable () -> Unit = {
        val (shown) = this.components.toState()
        val (isVisible) = visible.toState()
        if (isVisible) Column { shown.forEach { it.nativeComponent() } }
    }

    fun set(vararg components: CPComponent) {
        // Replaces the whole list, so calling set with no arguments empties the panel.
        this.components.setValue(*components)
    }

    fun add(component: CPComponent) {
        components.append(component)
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}
