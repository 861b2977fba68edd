package org.jallarex.labeling

import javax.swing.SwingConstants
import org.jetbrains.skia.Font
import org.jallarex.color.MkColor

/**
 * A text label: its colours, font, insets and alignment (a [SwingConstants] value: CENTER, LEFT or LEADING, RIGHT or TRAILING),
 * and how many characters must fit for it to be shown at all.
 */
class EnhancedLabel(var text: String? = null, var font: Font? = null, var foreground: MkColor? = null) {
    var background: MkColor? = null
    var isOpaque: Boolean = false
    var horizontalAlignment: Int = SwingConstants.LEFT
    var minimumCharactersToDisplay: Int? = null
    var insetLeft: Float = 0f
    var insetRight: Float = 0f
    var insetTop: Float = 0f
}
