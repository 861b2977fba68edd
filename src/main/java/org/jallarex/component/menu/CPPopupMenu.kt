package org.jallarex.component.menu

import com.macrofocus.common.command.UICommand
import org.jallarex.component.CPComponent
import androidx.compose.runtime.Composable

class CPPopupMenu : CPComponent {
    constructor()

    override val nativeComponent: @Composable () -> Unit
        get() = TODO("Not yet implemented")

    fun add(command: UICommand?) {
    }

    fun show(component: CPComponent, x: Int, y: Int) {
    }
}
