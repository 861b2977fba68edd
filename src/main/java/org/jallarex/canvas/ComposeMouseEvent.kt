/*
 * Adapts a Compose pointer Offset to the MouseEvent interface, reporting no modifier keys, buttons
 * or popup trigger and ignoring stopPropagation.
 */
package org.jallarex.canvas

import androidx.compose.ui.geometry.Offset

class ComposeMouseEvent(val offset : Offset, override val clickCount: Int = 0) : MouseEvent {
    /**
     * toInt truncates toward zero, so an offset of 12.9 gives 12 and -0.5 gives 0.
     */
    override val x: Int
        get() = offset.x.toInt()
    override val y: Int
        get() = offset.y.toInt()
    override fun isMenuShortcutKeyDown(): Boolean {
        return false;
    }
    override fun isAltKeyDown(): Boolean {
        return false;
    }
    override fun isShiftKeyDown(): Boolean {
        return false;
    }
    override fun isPopupTrigger(): Boolean {
        return false;
    }
    override fun isLeftMouseButton(): Boolean {
        return false;
    }
    override fun isMiddleMouseButton(): Boolean {
        return false;
    }

    override fun isMultipleSelectionKey(): Boolean {
        return false
    }

    override fun stopPropagation() {
    }
}
