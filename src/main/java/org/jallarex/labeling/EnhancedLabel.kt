package org.jallarex.labeling

import org.jetbrains.skia.Font
import org.jallarex.color.MkColor

/**
 * A text label: its colours, font, insets and alignment (0 center, 2 or 10 left/leading, 4 or 11 right/trailing),
 * and how many characters must fit for it to be shown at all.
 */
class EnhancedLabel(var text: String? = null, var font: Font? = null, var foreground: MkColor? = null) {
    var background: MkColor? = null
    var isOpaque: Boolean = false
    var horizontalAlignment: Int = 2
    var minimumCharactersToDisplay: Int? = null
    var insetLeft: Float = 0f
    var insetRight: Float = 0f
    var insetTop: Float = 0f
}
