package org.jallarex.graphics

import org.jallarex.geom.Rectangle

/** Something that draws itself on an [IGraphics] and tells its listeners when it changes. */
interface IDrawing {
    val isActive: Boolean

    fun draw(g: IGraphics, context: Any?, width: Int, height: Int, bounds: Rectangle)

    fun addIDrawingListener(listener: IDrawingListener)

    fun removeIDrawingListener(listener: IDrawingListener)
}

interface IDrawingListener {
    fun drawingChanged()
}
