/*
 * Components expose their UI as a composable lambda that callers invoke inside their own
 * composition, as main does; interactive components also accept mouse listeners.
 */
package org.jallarex.component

import androidx.compose.runtime.Composable
import org.jallarex.canvas.MouseListener
import org.jallarex.canvas.MouseMotionListener

interface CPComponent {
    val nativeComponent: @Composable () -> Unit
}

interface CPInteractiveComponent : CPComponent {
    fun addMouseListener(l: MouseListener)

    fun addMouseMotionListener(l: MouseMotionListener)

    fun removeMouseListener(l: MouseListener)

    fun removeMouseMotionListener(l: MouseMotionListener)
}
