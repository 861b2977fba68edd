/*
 * Shows the wrapped content only while the collapsed property is false. It reads the property as
 * state, so toggling it elsewhere hides or reveals the content. By default the panel starts
 * collapsed.
 */
package org.jallarex.component.panel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

class CPCollapse(
    collapsed: MutableProperty<Boolean> = SimpleProperty.newInstance(true),
    content: CPComponent
) : CPComponent {

    override val nativeComponent: @Composable () -> Unit = {
        val isCollapsed by collapsed.toState()
        if (!isCollapsed) {
            content.nativeComponent()
        }
    }
}
