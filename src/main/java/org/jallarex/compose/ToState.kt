/*
 * Bridges properties to Compose. The read-only form mirrors a property into a remembered state
 * through a listener that is held only while composed. The mutable form wraps that state so that
 * writes go to the property.
 */
package org.jallarex.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property
import com.macrofocus.common.properties.PropertyListener

/** A Compose state that follows this property while in composition. */
@Composable
fun <T> Property<T>.toState(): State<T> {
    val state = remember(this) { mutableStateOf(value) }
    DisposableEffect(this) {
        val listener = PropertyListener<T> { state.value = it }
        addPropertyListener(listener)
        // Re-reads the value to catch any change made between remember and the listener being
        // added.
        state.value = value
        onDispose { removePropertyListener(listener) }
    }
    return state
}

/** A Compose state that follows this property while in composition, and writes it when set. */
@Composable
fun <T> MutableProperty<T>.toState(): MutableState<T> {
    // The cast selects the read-only overload above instead of calling this function again.
    val state = (this as Property<T>).toState()
    return remember(this) { PropertyState(this, state) }
}

private class PropertyState<T>(private val property: MutableProperty<T>, private val state: State<T>) : MutableState<T> {
    override var value: T
        get() = state.value
        set(value) {
            // Only the property is written here; the new value reaches state once the property's
            // listener fires.
            property.value = value
        }

    override fun component1(): T = value

    override fun component2(): (T) -> Unit = { value = it }
}
