/*
 * Drives a CPCanvas with real mouse and key input in a Compose UI test. The listeners write what
 * they hear, in order, into `heard`. Each step clears `heard` first, so its assertion sees only
 * that step's events. The pointer stays where the previous step left it. That is why later presses
 * and the context menu report earlier coordinates.
 */
package org.jallarex.canvas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.MouseButton
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

class CanvasInputTest {
    @Test
    fun mouseAndKeyEventsReachTheListeners() = runComposeUiTest {
        val heard = ArrayList<String>()
        val mouse = object : MouseListener {
            override fun mousePressed(e: MouseEvent) { heard.add("pressed ${e.x},${e.y}") }
            override fun mouseReleased(e: MouseEvent) { heard.add("released ${e.x},${e.y}") }
            override fun mouseClicked(e: MouseEvent) { heard.add("clicked ${e.x},${e.y} ${e.clickCount}") }
        }
        val motion = object : MouseMotionListener {
            override fun mouseMoved(e: MouseEvent) {}
            override fun mouseDragged(e: MouseEvent) { heard.add("dragged ${e.x},${e.y}") }
        }
        val canvas = CPCanvas()
        canvas.addMouseListener(mouse)
        canvas.addMouseMotionListener(motion)
        canvas.addKeyListener(object : KeyListener {
            override fun keyPressed(e: KeyEvent) { heard.add("key ${e.key}") }
            override fun keyReleased(e: KeyEvent) {}
        })
        setContent { Box(Modifier.size(40.dp).testTag("canvas")) { canvas.nativeComponent() } }
        val node = onNodeWithTag("canvas")

        node.performMouseInput { click(Offset(10f, 20f)) }
        // One click gives press, release, then a click with a count of one, all at the click's
        // point.
        assertEquals(listOf("pressed 10,20", "released 10,20", "clicked 10,20 1"), heard)

        heard.clear()
        node.performMouseInput {
            // A press with no position acts at the pointer's current spot, (10, 20), left there by
            // the click. So the drag runs from (10, 20) to (30, 20).
            press()
            moveTo(Offset(30f, 20f))
            release()
        }
        assertEquals(listOf("pressed 10,20", "dragged 30,20", "released 30,20"), heard)

        heard.clear()
        // The key listener gets the Compose KeyEvent, so the record shows Key.A's string form.
        node.performKeyInput { pressKey(Key.A) }
        assertEquals(listOf("key ${Key.A}"), heard)

        heard.clear()
        canvas.addContextMenuListener(object : ContextMenuListener {
            override fun contextMenuRequested(e: MouseEvent) { heard.add("menu ${e.x},${e.y}") }
        })
        // A secondary press and release at (30, 20), where the drag ended, must reach only the
        // context-menu listener. The mouse listener is still registered but records nothing for
        // this gesture.
        node.performMouseInput {
            press(MouseButton.Secondary)
            release(MouseButton.Secondary)
        }
        assertEquals(listOf("menu 30,20"), heard)

        heard.clear()
        // After both listeners are removed, a whole drag must reach no one. The key and
        // context-menu listeners stay registered, but this gesture uses neither a key nor the
        // secondary button.
        canvas.removeMouseListener(mouse)
        canvas.removeMouseMotionListener(motion)
        node.performMouseInput {
            press()
            moveTo(Offset(10f, 10f))
            release()
        }
        assertEquals(emptyList<String>(), heard)
    }
}
