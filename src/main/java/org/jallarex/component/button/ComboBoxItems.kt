package org.jallarex.component.button

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.macrofocus.common.properties.MutableProperty
import org.jallarex.compose.toState

/**
 * The content of CPComboBox's dropdown: an item for each value, showing the component that [renderer] gives for it,
 * else its [text]; choosing it sets the selection.
 */
internal fun <E> comboBoxItems(values: MutableProperty<out Iterable<E>>, setSelection: (E?) -> Unit, text: (E) -> String, renderer: CPComboBox.ItemRenderer<E>?): @Composable ColumnScope.() -> Unit = {
    val items by values.toState()
    for (value in items) {
        // Asked on every recomposition; a null renderer, or null from render, falls back to the
        // text for the value.
        val component = renderer?.render(value)
        DropdownMenuItem(text = { if (component != null) component.nativeComponent() else Text(text(value)) }, onClick = SelectItem(setSelection, value))
    }
}
