/*
 * UI tests for the menus. They cover a menu bar with plain, ellipsis and nested actions, and
 * check-box and radio items bound to properties or to a ToggleGroup. They also cover a popup shown
 * at a point. Commands built by `command` append their titles to `ran`, so each test checks both
 * that an item ran and in what order.
 */
package org.jallarex.component.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenusTest {
    private val ran = ArrayList<String>()

    private fun command(title: String) = object : UICommand {
        override val title = title
        override fun execute() { ran.add(title) }
    }

    private fun toggle(title: String) = object : ToggleUICommand {
        override val title = title
        override val selected: MutableProperty<Boolean> = SimpleProperty(false)
        override fun execute() {}
    }

    /**
     * Opens the menu by its title, then clicks the item by its text. Choosing an item closes the
     * menu, so every choice opens it again.
     */
    private fun ComposeUiTest.choose(menu: String, item: String) {
        onNodeWithText(menu).performClick()
        onNodeWithText(item).performClick()
    }

    @Test
    fun menuBarRunsTheChosenAction() = runComposeUiTest {
        val bar = CPMenuBar()
        val file = bar.addMenu("File")
        file.addAction("Open", "Ctrl+O", object : Command { override fun execute() { ran.add("open") } })
        file.addSeparator()
        // The item shows the title followed by "…", but the command still records the bare title
        // "Save as".
        file.addEllipsisAction(command("Save as"))
        file.addMenu("Recent").addAction(command("notes.txt"))
        setContent { bar.nativeComponent() }

        choose("File", "Open")
        assertEquals(listOf("open"), ran)
        // The menu closes once an item is chosen.
        onNodeWithText("Open").assertDoesNotExist()
        choose("File", "Save as…")
        // "Recent" opens a submenu, so its item is clicked without opening "File" again.
        choose("File", "Recent")
        onNodeWithText("notes.txt").performClick()
        assertEquals(listOf("open", "Save as", "notes.txt"), ran)
    }

    @Test
    fun checkBoxAndRadioItemsSetTheirProperties() = runComposeUiTest {
        val menu = CPMenu("View")
        val grid = SimpleProperty(false)
        val zoom = SimpleProperty(1)
        val group = ToggleGroup()
        val small = toggle("Small")
        val large = toggle("Large")
        menu.addCheckBox("Grid", null, grid)
        // A radio item for each of the values 1 and 2, labelled with the value, so choosing "2"
        // sets zoom to 2.
        menu.addRadio("Zoom", zoom, 1, 2)
        menu.addRadio(small, group)
        menu.addRadio(large, group)
        setContent { menu.nativeComponent() }

        choose("View", "Grid")
        assertEquals(true, grid.value)
        // A second choice of "Grid" toggles the property back to false.
        choose("View", "Grid")
        assertEquals(false, grid.value)
        choose("View", "2")
        assertEquals(2, zoom.value)
        // Choosing "Large" after "Small" clears "Small" through the group, leaving one toggle
        // selected.
        choose("View", "Small")
        choose("View", "Large")
        assertEquals(false, small.selected.value)
        assertEquals(true, large.selected.value)
    }

    @Test
    fun popupRunsItsItemAfterShow() = runComposeUiTest {
        val popup = CPPopupMenu()
        popup.add(command("Delete"))
        val anchor = object : CPComponent { override val nativeComponent = @Composable {} }
        setContent { Box(Modifier.size(100.dp)) { anchor.nativeComponent(); popup.nativeComponent() } }
        onNodeWithText("Delete").assertDoesNotExist()
        // Shows the popup at (10, 60) relative to the anchor. The item's top is accepted anywhere
        // from 55 to 80 in the window.
        popup.show(anchor, 10, 60)
        val top = onNodeWithText("Delete").fetchSemanticsNode().boundsInWindow.top
        assertTrue("menu top at $top", top in 55f..80f)
        onNodeWithText("Delete").performClick()
        assertEquals(listOf("Delete"), ran)
        // Clicking an item runs its command and closes the popup.
        onNodeWithText("Delete").assertDoesNotExist()
    }
}
