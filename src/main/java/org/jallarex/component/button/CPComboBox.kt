/*
 * A drop-down selector for Compose that keeps its selection, item list, format, renderer and
 * enabled flag in observable properties. The composable in nativeComponent reads each property as
 * Compose state, so changing a property through the setters recomposes the view. It shows the
 * selected value's text in an outlined text field, and a trailing arrow opens a menu sized to that
 * field. The menu's items come from comboBoxItems, which receives the selection setter, the text
 * function and the renderer. While the selection is null, nothing is drawn.
 */
package org.jallarex.component.button

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.toSize
import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.selection.MutableSingleSelection
import com.macrofocus.common.selection.SimpleSingleSelection
import org.jallarex.component.CPComponent
import org.jallarex.compose.toState

class CPComboBox<E>(                        // TODO Support model.
    selection: MutableSingleSelection<E> = SimpleSingleSelection(),
    values: Iterable<E> = emptyList(),  // TODO Change to list property.
) : CPComponent {
    /**
     * A null value here makes nativeComponent skip all drawing, because the body runs inside
     * selection?.let.
     */
    private val selection = SimpleProperty<MutableSingleSelection<E>?>(selection)
    private val values = SimpleProperty<Iterable<E>>(values)

    private val renderer = SimpleProperty<ItemRenderer<E>?>(null)
    /**
     * When this is null, the displayed text falls back to toString.
     */
    private val format = SimpleProperty<CPFormat<E>?>(null)
    private val enabled = SimpleProperty.newInstance(true)

    /**
     * Both properties are replaced together, so the menu items and the selection come from the
     * same model.
     */
    fun setModel(selection: MutableSingleSelection<E>?, values: Iterable<E>) {
        this.selection.value = selection
        this.values.value = values
    }

    fun setFormat(format: CPFormat<E>?) {
        this.format.value = format
    }

    fun setRenderer(itemRenderer: ItemRenderer<E>?) {
        this.renderer.value = itemRenderer
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }

    /**
     * The text lambda uses the format when both the value and the format are non-null, and
     * otherwise falls back to toString. For example, a null value gives "null", and a value of 5
     * with no format gives "5".
     */
    override val nativeComponent: @Composable () -> Unit = {
        val (selection) = this.selection.toState()
        var expanded by remember { mutableStateOf(false) }
        var textfieldSize by remember { mutableStateOf(Size.Zero) }
        val isEnabled by enabled.toState()
        val format by this.format.toState()
        val renderer by this.renderer.toState()
        val text = { value: E? -> value?.let { format?.format(it) } ?: value.toString() }
        selection?.let {
            // The selection's state yields the current value for the text field and the setter
            // that the menu items call.
            val (selectedValue, setSelection) = it.toState()
            // The arrow points up while the menu is open.
            val icon = if (expanded) {
                Icons.Filled.ArrowDropUp
            } else {
                Icons.Filled.ArrowDropDown
            }
            Box {
                // The trailing icon toggles the menu only when the box is enabled.
                // onGloballyPositioned records the field's pixel size for the menu width.
                OutlinedTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { coordinates ->
                            textfieldSize = coordinates.size.toSize()
                        },
                    value = text(selectedValue),
                    enabled = isEnabled,
                    onValueChange = { println("onValueChange $it") },
                    label = { Text("Label") },
                    trailingIcon = {
                        Icon(icon, "contentDescription",
                            Modifier.clickable(enabled = isEnabled) { expanded = !expanded })
                    }
                )
                // The recorded pixel width is converted to dp. It stays Size.Zero until the text
                // field has been positioned once.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier
                        .width(with(LocalDensity.current) {textfieldSize.width.toDp()
                        }),
                    content = comboBoxItems(this@CPComboBox.values, setSelection, text, renderer)
                )
            }
        }
    }

    /**
     * Supplies a component for each item, or null.
     */
    interface ItemRenderer<E> {
        fun render(item: E): CPComponent?
    }
}
