package org.jallarex.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import org.jetbrains.skia.Font
import org.jallarex.text.CPTextMetrics

/** The metrics of [text] in [font] on a DrawScope. */
class ComposeTextMetrics(drawScope: DrawScope, font: Font, text: String) : CPTextMetrics {
    override val width: Double = font.measureTextWidth(text).toDouble()
}
