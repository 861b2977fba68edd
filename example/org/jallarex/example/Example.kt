/*
 * Builds a desktop window that shows a canvas with one density layer rendering CrossingLines, next
 * to a panel of controls and under a View menu. The panel's checkbox, the CPCollapse and the menu
 * checkbox all get the same boolean property, so they work on one value. Every component is set up
 * before application runs. The layout then calls each component's nativeComponent composable
 * inside the window.
 */
package org.jallarex.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.macrofocus.common.command.Command
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.selection.SimpleSingleSelection
import org.jallarex.canvas.CPCanvas
import org.jallarex.canvas.PaletteProvider
import org.jallarex.canvas.Rendering
import org.jallarex.color.colorOf
import org.jallarex.component.button.CPCheckBox
import org.jallarex.component.button.CPComboBox
import org.jallarex.component.button.CPSwitch
import org.jallarex.component.menu.CPMenuBar
import org.jallarex.component.panel.CPCollapse
import org.jallarex.component.panel.CPVerticalFlowPanel
import org.jallarex.geom.Rectangle
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.pressure.Pressure
import org.jallarex.palette.InterpolatedPalette
import org.jallarex.palette.Palette

/** Lines fanning across the canvas, crossing most in the middle. */
class CrossingLines : IDrawing {
    /**
     * DirectSwingLayer.render skips any drawing whose isActive is false, so this drawing is never
     * skipped there.
     */
    override val isActive = true

    override fun draw(g: IGraphics, context: Any?, width: Int, height: Int, bounds: Rectangle) {
        for (i in 0..20) {
            // Multiplying before dividing keeps the integer positions even. With height 400, i = 0
            // joins (0, 0) to (width-1, 399) and i = 20 joins the opposite corners. At i = 10 both
            // ends get 10*399/20 = 199, which gives a level line. Because i and 20-i always sum to
            // 20, each line passes close to the centre, so the 21 lines in each direction pile up
            // there.
            g.drawLine(0, i * (height - 1) / 20, width - 1, (20 - i) * (height - 1) / 20)
            g.drawLine(i * (width - 1) / 20, 0, (20 - i) * (width - 1) / 20, height - 1)
        }
    }

    /**
     * The lines never change, so no listener is kept and none is ever notified.
     */
    override fun addIDrawingListener(listener: IDrawingListener) {}

    override fun removeIDrawingListener(listener: IDrawingListener) {}
}

fun main() {
    val canvas = CPCanvas()
    val palette = object : PaletteProvider {
        override val palette: Palette = InterpolatedPalette(
            InterpolatedPalette.Entry(0.0, colorOf(0, 0, 255, 255)),
            InterpolatedPalette.Entry(1.0, colorOf(255, 0, 0, 255)),
        )
    }
    val linear = object : Pressure {
        override fun transform(value: Double) = value
    }
    canvas.addDensityLayer(Rendering.Density, CrossingLines(), linear, palette)

    val collapsed = SimpleProperty.newInstance(false)
    val selection = SimpleSingleSelection<String>()
    selection.value = "Density"
    val controls = CPVerticalFlowPanel(
        CPCheckBox("Collapse", collapsed),
        CPCollapse(collapsed, CPVerticalFlowPanel(CPSwitch(SimpleProperty.newInstance(true)), CPComboBox(selection, listOf("Density", "Averaging")))),
    )

    val menuBar = CPMenuBar()
    val view = menuBar.addMenu("View")
    view.addAction("Refresh", "F5", object : Command {
        override fun execute() = canvas.refresh()
    })
    view.addCheckBox("Collapse", null, collapsed)

    application {
        Window(onCloseRequest = ::exitApplication, title = "jallarex example") {
            Column {
                menuBar.nativeComponent()
                Row {
                    Box(Modifier.size(400.dp)) { canvas.nativeComponent() }
                    Box(Modifier.width(250.dp)) { controls.nativeComponent() }
                }
            }
        }
    }
}
