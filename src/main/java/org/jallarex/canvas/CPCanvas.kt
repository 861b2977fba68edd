/*
 * Manages a stack of drawing layers shown by a FunctionalCPCanvas and forwards input listeners to
 * it. A layer backed by an IDrawing goes into the shared layer list, and a listener attached to
 * the drawing schedules that layer's prepare step whenever the drawing changes; one prepare is
 * also scheduled straight away. The drawing-to-listener map lets removeAllLayers detach every
 * listener it recorded when the layers are cleared. Width and height are read from the wrapped
 * canvas, which also holds the same canvas listener list.
 */
package org.jallarex.canvas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.macrofocus.common.collection.CollectionFactory
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import java.awt.AlphaComposite
import java.util.ArrayList
import org.jallarex.component.CPInteractiveComponent
import org.jallarex.graphics.CPGraphicsContext2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.pressure.Pressure

open class CPCanvas : CPInteractiveComponent {
    private val listeners: MutableList<CanvasListener> = ArrayList()
    private val drawings: MutableMap<IDrawing, IDrawingListener> = CollectionFactory.concurrentHashMap()
    val canvas: FunctionalCPCanvas
    /**
     * Copy-on-write, so iteration over it sees a snapshot and tolerates layers being added or
     * cleared meanwhile.
     */
    val layers: MutableList<DrawScopeLayer> = CollectionFactory.copyOnWriteArrayList()
    val showTiming: MutableProperty<Boolean> = SimpleProperty(false)

    init {
        // The canvas receives the same layers and listeners objects, so later additions made here
        // are seen by it.
        this.canvas = FunctionalCPCanvas(layers, listeners, showTiming)
    }

    override val nativeComponent: @Composable () -> Unit
        get() = canvas.nativeComponent

    fun addLayer(d: GraphicsContextDrawing) {
        // This layer has no prepare work and no drawing listener; it paints on every render using
        // the canvas's current width and height.
        layers.add(object : DrawScopeLayer {
            override fun prepare(width: Int, height: Int) {
            }

            override fun render(g: DrawScope?) {
                if (g != null) {
                    d.draw(CPGraphicsContext2D(g), this@CPCanvas.width, this@CPCanvas.height)
                }
            }
        })
    }

    open fun addDensityLayer(rendering: Rendering?, iDrawing: IDrawing, pressure: Pressure?, paletteProvider: PaletteProvider?) {
        // Density needs non-null pressure and paletteProvider, and the other modes need a non-null
        // paletteProvider, otherwise the !! throws; Opaque and AlphaBlended differ only in the
        // half-transparent source-over composite.
        val layer: DrawScopeLayer = when (rendering) {
            Rendering.Density -> DensitySwingLayer(iDrawing, 0, 0, true, pressure!!, paletteProvider!!).also {
                layers.add(it)
            }
            Rendering.AlphaBlended ->
                BufferedSwingLayer(iDrawing, true, paletteProvider!!.palette.getColor(1.0), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f)).also {
                    layers.add(it)
                }
            Rendering.Opaque ->
                BufferedSwingLayer(iDrawing, true, paletteProvider!!.palette.getColor(1.0), null).also {
                    layers.add(it)
                }
            Rendering.Print ->
                DirectSwingLayer(iDrawing, paletteProvider!!.palette.getColor(1.0)).also {
                    layers.add(it)
                }
            else -> throw IllegalArgumentException()
        }
        // Registered after the when, so the listener captures whichever layer was chosen.
        registerDrawing(iDrawing, object : IDrawingListener {
            override fun drawingChanged() {
                canvas.schedulePrepare(layer)
            }
        })
        canvas.schedulePrepare(layer)
    }

    open fun addAveragingLayer(rendering: Rendering?, iDrawing: IDrawing) {
        addPreparedLayer(iDrawing, AveragingSwingLayer(iDrawing, true))
    }

    fun addNativeLayer(d: DrawScopeLayer) {
        layers.add(d)
    }

    open fun addLayer(iDrawing: IDrawing) {
        addPreparedLayer(iDrawing, DirectSwingLayer(iDrawing, null))
    }

    open fun addBufferedLayer(iDrawing: IDrawing) {
        addPreparedLayer(iDrawing, BufferedSwingLayer(iDrawing, true))
    }

    private fun addPreparedLayer(iDrawing: IDrawing, layer: DrawScopeLayer) {
        layers.add(layer)
        registerDrawing(iDrawing, object : IDrawingListener {
            override fun drawingChanged() {
                canvas.schedulePrepare(layer)
            }
        })
        canvas.schedulePrepare(layer)
    }

    private fun registerDrawing(drawing: IDrawing, listener: IDrawingListener) {
        // Holds one entry per drawing: a second registration for the same drawing replaces the
        // stored listener.
        drawings[drawing] = listener
        drawing.addIDrawingListener(listener)
    }

    open fun removeAllLayers() {
        layers.clear()
        // Listeners are detached after the layer list is emptied, using the map built by
        // registerDrawing.
        for ((key, value) in drawings) {
            key.removeIDrawingListener(value)
        }
        drawings.clear()
    }

    open val width: Double
        get() = canvas.width.toDouble()

    open val height: Double
        get() = canvas.height.toDouble()

    open fun addCanvasListener(l: CanvasListener) {
        listeners.add(l)
    }

    /**
     * Notifies in the order listeners were added; the wrapped canvas holds this same list.
     */
    protected open fun notifySizeChanged(width: Int, height: Int) {
        for (listener in listeners) {
            listener.sizeChange(width, height)
        }
    }

    fun refresh() {
        // Schedules a prepare with no layer argument, unlike the per-layer calls made when a
        // drawing changes.
        canvas.schedulePrepare()
    }

    fun redraw() {
        canvas.redraw()
    }

    /**
     * Mouse, wheel, key and context-menu listeners are registered on the wrapped canvas, not kept
     * here.
     */
    override fun addMouseListener(l: MouseListener) {
        canvas.addMouseListener(l)
    }

    override fun addMouseMotionListener(l: MouseMotionListener) {
        canvas.addMouseMotionListener(l)
    }

    override fun removeMouseListener(l: MouseListener) {
        canvas.removeMouseListener(l)
    }

    override fun removeMouseMotionListener(l: MouseMotionListener) {
        canvas.removeMouseMotionListener(l)
    }

    fun addMouseWheelListener(l : MouseWheelListener) {
        canvas.addMouseWheelListener(l)
    }

    fun addKeyListener(l: KeyListener) {
        canvas.addKeyListener(l)
    }

    fun addContextMenuListener(l: ContextMenuListener) {
        canvas.addContextMenuListener(l)
    }
}
