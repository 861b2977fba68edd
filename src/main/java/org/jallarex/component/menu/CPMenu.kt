/*
 * Builds a Compose dropdown menu from a list of composable entries that callers append through the
 * add methods, in display order. Each entry gets a close callback and, when clicked, calls it
 * before running its command or updating its property. The top-level button opens the dropdown. A
 * submenu is a separate CPMenu whose entries are drawn inside a nested dropdown, with its close
 * chained to the parent's close. Items is internal so that parent menus and CPPopupMenu can draw
 * the entries without the button.
 */
package org.jallarex.component.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

class CPMenu : CPComponent {
    /**
     * A Command that can also be handed a view, which may be null, through setup.
     */
    interface ViewCommand<V> : Command {
        fun setup(view: V?)
    }

    /**
     * Kept as a Property so the button label can follow changes to the title.
     */
    private val title: Property<String>

    // Each item is drawn with the callback that closes the menus it is in
    private val items = mutableStateListOf<@Composable (close: () -> Unit) -> Unit>()

    /**
     * A plain string is wrapped in a SimpleProperty, so both constructors read the title the same
     * way.
     */
    constructor(title: String) {
        this.title = SimpleProperty(title)
    }

    constructor(title: Property<String>) {
        this.title = title
    }

    /**
     * The getter builds a new lambda on each access, and the open flag is remembered per
     * composition. Each place that draws this menu therefore has its own expanded state.
     */
    override val nativeComponent: @Composable () -> Unit
        get() = {
            var expanded by remember { mutableStateOf(false) }
            Box {
                TextButton(onClick = { expanded = true }) { Text(title.toState().value) }
                // The close passed to the entries sets expanded to false, so choosing any entry,
                // even one deep in a submenu, shuts this dropdown.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) { Items { expanded = false } }
            }
        }

    @Composable
    internal fun Items(close: () -> Unit) {
        // Every entry gets the same close callback, and the list order is the on-screen order.
        items.forEach { it(close) }
    }

    fun addMenu(title: String): CPMenu {
        return addMenu(SimpleProperty(title))
    }

    /**
     * Returns the child menu for the caller to fill. Entries added to it later still show, because
     * its list is read only when it is drawn.
     */
    fun addMenu(title: Property<String>): CPMenu {
        val menu = CPMenu(title)
        items.add { close ->
            var expanded by remember { mutableStateOf(false) }
            Box {
                DropdownMenuItem(text = { Text(title.toState().value) }, onClick = { expanded = true }, trailingIcon = { Text("▸") })
                // The closes chain: a click in a grandchild closes the grandchild dropdown, then
                // calls the child's close, which closes the child and calls the top menu's close.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) { menu.Items { expanded = false; close() } }
            }
        }
        return menu
    }

    fun addAction(title: String?, keystroke: String?, command: Command?) {
        // A null title shows as an empty label, and a null command makes the click only close the
        // menu.
        items.add { close -> Item(title ?: "", keystroke, false) { close(); command?.execute() } }
    }

    fun addAction(command: UICommand?) {
        // A null command adds nothing, and UICommand entries get no keystroke text.
        if (command != null) addAction(command.title, null, command)
    }

    fun addEllipsisAction(title: String, keystroke: String?, command: Command?) {
        // Appends an ellipsis, e.g. "Save" becomes "Save…".
        addAction("$title…", keystroke, command)
    }

    fun addEllipsisAction(command: UICommand?) {
        if (command != null) addEllipsisAction(command.title, null, command)
    }

    fun addCheckBox(title: String, keystroke: String?, property: MutableProperty<Boolean>?) {
        // A null property adds nothing. The check mark shows while the property is true, and a
        // click flips it, e.g. true to false.
        if (property != null) items.add { close ->
            val (checked, setChecked) = property.toState()
            Item(title, keystroke, checked) { close(); setChecked(!checked) }
        }
    }

    fun addCheckBox(command: ToggleUICommand?) {
        if (command != null) addCheckBox(command.title, null, command.selected)
    }

    fun <T> addRadio(title: String, property: MutableProperty<T>?, vararg values: T) {
        // Adds one entry per value, labelled by toString and checked when it equals the property.
        // E.g. with values 1, 2, 3 and the property at 2, only 2 is checked, and clicking 3 stores
        // 3. Repeated values give repeated entries.
        if (property != null) for (value in values) items.add { close ->
            val (selected, setSelected) = property.toState()
            Item(value.toString(), null, selected == value) { close(); setSelected(value) }
        }
    }

    fun addRadio(command: ToggleUICommand, group: ToggleGroup) {
        // The command joins the group, and a click goes through group.select, so the group decides
        // what else changes.
        group.add(command)
        items.add { close ->
            val selected by command.selected.toState()
            Item(command.title, null, selected) { close(); group.select(command) }
        }
    }

    fun addLink(property: Property<String>, url: String?) {
        items.add { close ->
            val uriHandler = LocalUriHandler.current
            // With a null url, a click only closes the menu.
            Item(property.toState().value, null, false) { close(); url?.let { uriHandler.openUri(it) } }
        }
    }

    fun addSeparator() {
        // The divider ignores the close callback and cannot be clicked.
        items.add { HorizontalDivider() }
    }

    @Composable
    private fun Item(title: String, keystroke: String?, checked: Boolean, onClick: () -> Unit) {
        DropdownMenuItem(
            text = { Text(title) },
            onClick = onClick,
            leadingIcon = if (checked) ({ Icon(Icons.Filled.Check, "checked") }) else null,
            trailingIcon = keystroke?.let { { Text(it) } },
        )
    }
}
