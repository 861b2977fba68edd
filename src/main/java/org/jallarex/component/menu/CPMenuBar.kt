/*
 * Lays out top-level menus in a row, each drawn as its own button and dropdown. addMenu creates a
 * menu, appends it after the existing ones and returns it to be filled.
 */
package org.jallarex.component.menu

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import com.macrofocus.common.properties.Property
import org.jallarex.component.CPComponent

class CPMenuBar : CPComponent {
    /**
     * This is a state list, so menus added after display appear on the next composition.
     */
    private val menus = mutableStateListOf<CPMenu>()

    constructor()

    override val nativeComponent: @Composable () -> Unit
        get() = { Row { menus.forEach { it.nativeComponent() } } }

    fun addMenu(title: String): CPMenu {
        return CPMenu(title).also { menus.add(it) }
    }

    fun addMenu(title: Property<String>): CPMenu {
        return CPMenu(title).also { menus.add(it) }
    }
}
