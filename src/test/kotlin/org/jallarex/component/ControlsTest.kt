/*
 * Exercises the Compose controls against their models in UI tests. The check box, switch, combo
 * box and radio buttons must each show the model's value, write a user's choice back, and follow a
 * model swapped in later. Enabling and visibility must be reflected in the nodes. The panels must
 * show, hide, replace and stack their children. The `text` helper wraps a single Text as a
 * CPComponent, so panels and renderers have something to find by its string.
 */
package org.jallarex.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.selection.SimpleSingleSelection
import org.jallarex.component.button.CPCheckBox
import org.jallarex.component.button.CPComboBox
import org.jallarex.component.button.CPRadioButtons
import org.jallarex.component.button.CPSwitch
import org.jallarex.component.panel.CPCollapse
import org.jallarex.component.panel.CPOverlayPanel
import org.jallarex.component.panel.CPVerticalFlowPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ControlsTest {
    /**
     * A component whose whole content is one Text, so its node can be found by that string.
     */
    private fun text(s: String) = object : CPComponent {
        override val nativeComponent: @Composable () -> Unit = { Text(s) }
    }

    @Test
    fun checkBoxFollowsAndWritesItsProperty() = runComposeUiTest {
        val property = SimpleProperty.newInstance(false)
        val checkBox = CPCheckBox("Show", property)
        setContent { checkBox.nativeComponent() }
        onNodeWithText("Show").assertExists()
        // A click writes true to the property. Setting the property back to false must uncheck the
        // box, which shows the binding works both ways.
        onNode(isToggleable()).performClick()
        assertTrue(property.value)
        property.value = false
        onNode(isToggleable()).assertIsOff()
        // A new property replaces the old one, and the box shows the new property's value at once.
        checkBox.setProperty(SimpleProperty.newInstance(true))
        onNode(isToggleable()).assertIsOn()
        checkBox.setEnabled(false)
        onNode(isToggleable()).assertIsNotEnabled()
    }

    @Test
    fun checkBoxStateReadsAndWritesTheProperty() {
        val property = SimpleProperty.newInstance(true)
        val checkBox = CPCheckBox(null, property)
        assertEquals(CPCheckBox.State.Checked, checkBox.state)
        // Writing Undefined stores false, so it reads back as Unchecked. With no property, the
        // state also reads Unchecked.
        checkBox.state = CPCheckBox.State.Undefined
        assertEquals(false, property.value)
        assertEquals(CPCheckBox.State.Unchecked, checkBox.state)
        checkBox.setProperty(null)
        assertEquals(CPCheckBox.State.Unchecked, checkBox.state)
    }

    @Test
    fun switchFollowsAndWritesItsProperty() = runComposeUiTest {
        val property = SimpleProperty.newInstance(true)
        val switch = CPSwitch(property)
        setContent { switch.nativeComponent() }
        onNode(isToggleable()).performClick()
        assertEquals(false, property.value)
        property.value = true
        onNode(isToggleable()).assertIsOn()
        switch.setVisible(false)
        // A hidden switch leaves no node at all, not just a disabled one.
        onNode(isToggleable()).assertDoesNotExist()
    }

    @Test
    fun comboBoxChoosesAValueIntoTheSelection() = runComposeUiTest {
        val selection = SimpleSingleSelection<String>()
        selection.value = "one"
        val comboBox = CPComboBox(selection, listOf("one", "two"))
        setContent { comboBox.nativeComponent() }
        // The field shows the current selection. The arrow, found by its content description,
        // opens the list.
        onNode(hasSetTextAction()).assertTextContains("one")
        onNodeWithContentDescription("contentDescription").performClick()
        onNodeWithText("two").performClick()
        assertEquals("two", selection.value)

        val other = SimpleSingleSelection<String>()
        other.value = "three"
        // After setModel, the field shows the new selection, and a choice is written into the new
        // selection, not the old one.
        comboBox.setModel(other, listOf("three", "four"))
        onNode(hasSetTextAction()).assertTextContains("three")
        onNodeWithText("four").performClick()
        assertEquals("four", other.value)

        val arrow = onNodeWithContentDescription("contentDescription")
        arrow.performClick()
        // By now the field shows "four", so "three" exists only as a list item. Its absence shows
        // the arrow opens no list while the combo box is disabled.
        comboBox.setEnabled(false)
        onNodeWithText("Label").assertIsNotEnabled()
        arrow.performClick()
        onNodeWithText("three").assertDoesNotExist()
        comboBox.setEnabled(true)
        comboBox.setFormat(object : CPFormat<String> { override fun format(value: String) = value.uppercase() })
        comboBox.setRenderer(object : CPComboBox.ItemRenderer<String> {
            override fun render(item: String) = if (item == "three") text("<three>") else null
        })
        // The renderer supplies a component for "three" only. "four" falls back to the formatted
        // text, so "FOUR" appears twice, once in the field and once in the list.
        arrow.performClick()
        onNodeWithText("<three>").assertExists()
        onAllNodesWithText("FOUR").assertCountEquals(2)
    }

    @Test
    fun radioButtonsFollowAndWriteTheSelection() = runComposeUiTest {
        val selection = SimpleSingleSelection<String>()
        selection.value = "a"
        val radios = CPRadioButtons(selection, "a", "b", "c")
        setContent { radios.nativeComponent() }
        val buttons = onAllNodes(isSelectable())
        onNodeWithText("c").assertExists()
        // The buttons follow the value order a, b, c, so index 1 writes "b". Setting the selection
        // to "c" must then select index 2.
        buttons[1].performClick()
        assertEquals("b", selection.value)
        selection.value = "c"
        buttons[2].assertIsSelected()
        val other = SimpleSingleSelection<String>()
        other.value = "a"
        // A new selection replaces the old one, so the buttons follow its value "a".
        radios.setSelection(other)
        buttons[0].assertIsSelected()
        // A disabled button ignores clicks and "a" stays. Once enabled again, the same click
        // writes "b".
        radios.setEnabled("b", false)
        buttons[1].performClick()
        assertEquals("a", other.value)
        radios.setEnabled("b", true)
        buttons[1].performClick()
        assertEquals("b", other.value)
    }

    @Test
    fun panelsShowTheirComponents() = runComposeUiTest {
        // Starts collapsed, so "folded" stays hidden until the property turns false.
        val collapsed = SimpleProperty.newInstance(true)
        val overlay = CPOverlayPanel()
        overlay.set(text("first"))
        val flow = CPVerticalFlowPanel(text("top"), CPCollapse(collapsed, text("folded")), overlay)
        setContent { flow.nativeComponent() }
        onNodeWithText("first").assertExists()
        onNodeWithText("folded").assertDoesNotExist()
        collapsed.value = false
        onNodeWithText("folded").assertExists()
        overlay.set(text("second"))
        onNodeWithText("second").assertExists()
        onNodeWithText("first").assertDoesNotExist()
        flow.add(text("bottom"))
        // A component added later goes below the earlier ones.
        assertTrue(onNodeWithText("top").getUnclippedBoundsInRoot().bottom <= onNodeWithText("bottom").getUnclippedBoundsInRoot().top)
        // set replaces all the children with one, so "top" disappears.
        flow.set(text("alone"))
        onNodeWithText("top").assertDoesNotExist()
        onNodeWithText("alone").assertExists()
        // Hiding the panel hides its children too.
        flow.setVisible(false)
        onNodeWithText("alone").assertDoesNotExist()
    }
}
