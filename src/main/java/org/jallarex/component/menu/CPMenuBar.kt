package org.jallarex.component.menu

import com.macrofocus.common.properties.Property
import org.jallarex.component.CPComponent
import androidx.compose.runtime.Composable

class CPMenuBar : CPComponent {
    constructor()

    override val nativeComponent: @Composable () -> Unit
        get() = TODO("Not yet implemented")

    fun addMenu(title: String): CPMenu {
        TODO("Not yet implemented")
    }

    fun addMenu(title: Property<String>): CPMenu {
        TODO("Not yet implemented")
    }
}
