/*
 * Shows a context menu at a chosen point. show stores the offset and opens a dropdown anchored to
 * an empty box moved by that offset. Entries live in a private CPMenu whose button is never drawn:
 * only its Items are rendered, with a close that hides the popup.
 */
package org.jallarex.component.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.macrofocus.common.command.UICommand
import org.jallarex.component.CPComponent

class CPPopupMenu : CPComponent {
    private val menu = CPMenu("")
    /**
     * Both are snapshot state, so calling show from an event handler recomposes the anchor and
     * opens the menu.
     */
    private var position by mutableStateOf(IntOffset.Zero)
    private var expanded by mutableStateOf(false)

    constructor()

    override val nativeComponent: @Composable () -> Unit
        get() = {
            // The menu opens below its anchor: an empty box placed at (x, y)
            Box(Modifier.offset { position }) {
                // Dismissing by clicking outside only clears expanded and leaves the position as
                // it was.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    menu.Items { expanded = false }
                }
            }
        }

    fun add(command: UICommand?) {
        menu.addAction(command)
    }

    fun show(component: CPComponent, x: Int, y: Int) {
        // The lambda form of offset takes pixels, so x and y are pixel offsets from where the box
        // is laid out.
        position = IntOffset(x, y)
        expanded = true
    }
}
