/*
 * Declares platform-neutral input contracts. Events carry a position, a click count, and modifier
 * and button queries. Listeners receive them for presses, motion, the wheel, keys and context-menu
 * requests. Wheel events give coordinates through getter functions and a fractional rotation,
 * while key listeners take the Compose KeyEvent itself.
 */
package org.jallarex.canvas

import androidx.compose.ui.input.key.KeyEvent

/** A mouse event at a position of the canvas. */
interface MouseEvent {
    val x: Int
    val y: Int
    val clickCount: Int

    fun isMenuShortcutKeyDown(): Boolean

    fun isAltKeyDown(): Boolean

    fun isShiftKeyDown(): Boolean

    fun isPopupTrigger(): Boolean

    fun isLeftMouseButton(): Boolean

    fun isMiddleMouseButton(): Boolean

    fun isMultipleSelectionKey(): Boolean

    fun stopPropagation()
}

interface MouseListener {
    fun mousePressed(e: MouseEvent)

    fun mouseReleased(e: MouseEvent)

    fun mouseClicked(e: MouseEvent)
}

interface MouseMotionListener {
    fun mouseMoved(e: MouseEvent)

    fun mouseDragged(e: MouseEvent)
}

interface MouseWheelEvent {
    fun getX(): Int

    fun getY(): Int

    fun getWheelRotation(): Double
}

interface MouseWheelListener {
    fun mouseWheelMoved(e: MouseWheelEvent)
}

interface KeyListener {
    fun keyPressed(e: KeyEvent)

    fun keyReleased(e: KeyEvent)
}

interface ContextMenuListener {
    fun contextMenuRequested(e: MouseEvent)
}
