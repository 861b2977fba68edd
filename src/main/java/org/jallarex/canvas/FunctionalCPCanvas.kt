/*
 * Hosts a list of drawing layers in a Compose Canvas and turns Compose pointer, scroll and key
 * input into calls on registered listeners. A size change stores the size, tells the canvas
 * listeners, marks every layer dirty and restarts a timer. When the timer fires, prepare() takes
 * and clears the dirty set, calls prepare on each dirty layer, then bumps the frame state. The
 * Canvas reads that state, so the bump redraws it and each layer renders in list order.
 * dirtyLayers, width/height and frame are the state shared between these steps.
 */
package org.jallarex.canvas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.mouse.MouseScrollUnit
import androidx.compose.ui.input.mouse.mouseScrollFilter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize

import com.macrofocus.common.crossplatform.CPHelper
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.timer.CPTimer
import com.macrofocus.common.timer.CPTimerListener

class FunctionalCPCanvas(val layers: List<DrawScopeLayer>, private val listeners: List<CanvasListener>, private val showTiming: MutableProperty<Boolean>) {
    /**
     * A set, so a layer marked several times before the timer fires is still prepared only once.
     */
    private val dirtyLayers: MutableSet<DrawScopeLayer> = HashSet()

    //TODO: may want to add cancel calls for rapid re calls
    protected val timer: CPTimer = CPHelper.getInstance().createTimer("Canvas\$Prepare", 40, true, object: CPTimerListener {
        // Runs the batched layer preparation whenever the shared timer fires.
        override fun timerTriggered() {
            prepare()
        }

    })

    private val mouseListeners: MutableList<MouseListener> = ArrayList()
    private val mouseMotionListeners: MutableList<MouseMotionListener> = ArrayList()
    private val mouseWheelListeners: MutableList<MouseWheelListener> = ArrayList()
    private val keyListeners: MutableList<KeyListener> = ArrayList()
    private val contextMenuListeners: MutableList<ContextMenuListener> = ArrayList()
    /**
     * Logical size in pixels, written only by setSize from onSizeChanged; zero until the first
     * layout.
     */
    var width = 0
    var height = 0
    var scaleFactor: Double = 1.0
    var physicalWidth: Int = 0
    var physicalHeight: Int = 0
    /**
     * Holds the System.nanoTime of the last redraw request; the Canvas lambda reads it, so each
     * new value invalidates the drawing.
     */
    var frame = mutableStateOf(0L)
    /**
     * A constant true, so every schedulePrepare call restarts the timer.
     */
    private val isShowing = true

    /**
     * Marks just this layer and, unlike the no-argument overload, requests no immediate redraw, so
     * the screen updates only after the timer-driven prepare.
     */
    fun schedulePrepare(layer: DrawScopeLayer) {
        dirtyLayers.add(layer)
        if (isShowing()) {
            timer.restart()
        }
    }

    /**
     * Redraws at once with the layers' current prepared state, then marks every layer dirty so the
     * timer pass rebuilds them all.
     */
    fun schedulePrepare() {
        scheduleRender()

        for (layer in layers) {
            dirtyLayers.add(layer)
        }
        if (isShowing()) {
            timer.restart()
        }
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    private fun prepare() {
        // Copies the size into locals so every layer in this pass is prepared with the same width
        // and height, even if setSize changes them meanwhile.
        val width = width
        val height = height
        val dirtyLayers: List<DrawScopeLayer>
        // Copies and clears the set in one locked step, so a layer marked after the copy stays in
        // the set for the next timer run.
        synchronized(this.dirtyLayers) {
            dirtyLayers = java.util.ArrayList(this.dirtyLayers)
            this.dirtyLayers.clear()
        }
        for (layer in dirtyLayers) {
            layer.prepare(width, height)
        }
        // Redraws once all dirty layers are prepared, so the frame shows their new state.
        scheduleRender()
    }

    fun scheduleRender() {
        redraw()
    }

    /**
     * For example, a 0x300 size leaves frame unchanged, so nothing is invalidated before the first
     * real layout.
     */
    fun redraw() {
        // Trigger redraw only once the canvas has a non-empty size
        if (width > 0 && height > 0) frame.value = System.nanoTime()
    }

    /**
     * Layers render in list order, so later layers paint over earlier ones.
     */
    fun paintTheCanvas(drawScope: DrawScope) {
        for (layer in layers) {
            layer.render(drawScope)
        }
    }

    /**
     * Listeners hear of the new size before the layers are marked dirty, and layer.prepare runs
     * only later, from the timer.
     */
    private fun setSize(size: IntSize) {
        this.width = size.width
        this.height = size.height
        notifySizeChanged(width, height)
        schedulePrepare()
    }

    protected open fun notifySizeChanged(width: Int, height: Int) {
        for (listener in listeners) {
            listener.sizeChange(width, height)
        }
    }

    fun addMouseListener(l: MouseListener) {
        mouseListeners.add(l)
    }

    fun addMouseMotionListener(l: MouseMotionListener) {
        mouseMotionListeners.add(l)
    }

    fun removeMouseListener(l: MouseListener) {
        mouseListeners.remove(l)
    }

    fun removeMouseMotionListener(l: MouseMotionListener) {
        mouseMotionListeners.remove(l)
    }

    fun addMouseWheelListener(l: MouseWheelListener) {
        mouseWheelListeners.add(l)
    }

    fun addKeyListener(l: KeyListener) {
        keyListeners.add(l)
    }

    fun addContextMenuListener(l: ContextMenuListener) {
        contextMenuListeners.add(l)
    }

    /**
     * Returns a state set to the frame time on every frame; the loop runs until the LaunchedEffect
     * leaves composition.
     */
    @Composable
    fun tickerMillis(): State<Long> {
        val millis = remember { mutableStateOf(0L) }
        LaunchedEffect(Unit) {
            while (true) {
                withFrameMillis { millis.value = it }
            }
        }
        return millis
    }

    @ExperimentalComposeUiApi
    val nativeComponent: @Composable () -> Unit = {
        val focusRequester = remember { FocusRequester() }
        val modifier = Modifier
                .fillMaxSize()
                .mouseScrollFilter { scrollEvent, bounds ->
                    when (val d: MouseScrollUnit = scrollEvent.delta) {
                        is MouseScrollUnit.Line -> {
                            // Only line-based scrolling is forwarded. The event is placed at the
                            // centre of the bounds and its rotation is the line delta times 6, so
                            // a delta of 1.5 lines becomes 9.0. Page scrolling is ignored.
                            mouseWheelListeners.forEach { l ->
                                l.mouseWheelMoved(object : MouseWheelEvent {
                                    override fun getX(): Int {
                                        return bounds.width / 2
                                    }

                                    override fun getY(): Int {
                                        return bounds.height / 2
                                    }

                                    override fun getWheelRotation(): Double {
                                        return (d.value * 6).toDouble()
                                    }
                                })
                            }
                        }
                        is MouseScrollUnit.Page -> {
                            // do nothing
                        }
                    }
                    false // let's not stop the event from propagating.
                }
                .pointerMoveFilter(onMove = { position ->
                    mouseMotionListeners.forEach { it.mouseMoved(ComposeMouseEvent(position)) }
                    false
                })
                .pointerInput(Unit) {
                    // Press, drag and click are tracked by hand. A press followed by a release
                    // gives mousePressed, mouseReleased and mouseClicked with count 1. A press, a
                    // move and a release gives mouseDragged in place of the click.
                    awaitPointerEventScope {
                        var pressed = false
                        var dragged = false
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the first pointer change's position is used.
                            val e = ComposeMouseEvent(event.changes.first().position)
                            when {
                                // This branch comes before the plain press branch, so a
                                // secondary-button press only requests the context menu. It leaves
                                // pressed false, so its release produces no mouseReleased.
                                event.type == PointerEventType.Press && event.buttons.isSecondaryPressed ->
                                    contextMenuListeners.forEach { it.contextMenuRequested(e) }
                                event.type == PointerEventType.Press -> {
                                    pressed = true
                                    dragged = false
                                    // Focus is taken on press so that later key events reach
                                    // onKeyEvent.
                                    focusRequester.requestFocus()
                                    mouseListeners.forEach { it.mousePressed(e) }
                                }
                                event.type == PointerEventType.Move && pressed -> {
                                    dragged = true
                                    mouseMotionListeners.forEach { it.mouseDragged(e) }
                                }
                                // A release without an earlier tracked press is ignored.
                                event.type == PointerEventType.Release && pressed -> {
                                    pressed = false
                                    mouseListeners.forEach { it.mouseReleased(e) }
                                    if (!dragged) mouseListeners.forEach { it.mouseClicked(ComposeMouseEvent(e.offset, 1)) }
                                }
                            }
                        }
                    }
                }
                .onKeyEvent { event ->
                    when (event.type) {
                        // The raw Compose key event goes to each listener, and returning false
                        // lets other handlers see it too.
                        KeyEventType.KeyDown -> keyListeners.forEach { it.keyPressed(event) }
                        KeyEventType.KeyUp -> keyListeners.forEach { it.keyReleased(event) }
                    }
                    false
                }
                .focusRequester(focusRequester)
                .focusable()
                .onSizeChanged { setSize(it) }

        Canvas(modifier) {
            // Reading the frame state makes the canvas redraw whenever it changes
            frame.value
            // Runs after the frame read above, so each redraw request repaints every layer.
            paintTheCanvas(this)
        }
    }
}
