package org.jallarex.component.menu

import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import com.macrofocus.common.command.UICommand
import org.jallarex.component.CPComponent

class CPPopupMenu : CPComponent {
    private val menu = CPMenu("")
    private var position by mutableStateOf<IntOffset?>(null)

    constructor()

    override val nativeComponent: @Composable () -> Unit
        get() = {
            val offset = with(LocalDensity.current) { position?.let { DpOffset(it.x.toDp(), it.y.toDp()) } }
            DropdownMenu(expanded = offset != null, onDismissRequest = { position = null }, offset = offset ?: DpOffset.Zero) {
                menu.Items { position = null }
            }
        }

    fun add(command: UICommand?) {
        menu.addAction(command)
    }

    fun show(component: CPComponent, x: Int, y: Int) {
        position = IntOffset(x, y)
    }
}
