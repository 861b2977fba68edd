package org.jallarex.component.button

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.macrofocus.common.properties.MutableProperty
import org.jallarex.compose.toState

/** The content of CPComboBox's dropdown: an item for each value, choosing it sets the selection. */
internal fun <E> CPComboBoxNativeComponentClosure1x1x6(values: MutableProperty<out Iterable<E>>, setSelection: (E?) -> Unit): @Composable ColumnScope.() -> Unit = {
    val items by values.toState()
    for (value in items) {
        DropdownMenuItem(text = { Text(value.toString()) }, onClick = CPComboBoxNativeComponentClosure1x1x6x1x1(setSelection, value))
    }
}
