package org.jallarex.color

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** A colour; [native] is the Compose colour that a DrawScope takes. */
data class MkColor(val native: Color)

fun colorOf(red: Int, green: Int, blue: Int, alpha: Int = 255): MkColor = MkColor(Color(red, green, blue, alpha))

val MkColor.uRed: Int
    get() = native.toArgb() shr 16 and 0xff

val MkColor.uGreen: Int
    get() = native.toArgb() shr 8 and 0xff

val MkColor.uBlue: Int
    get() = native.toArgb() and 0xff

val MkColor.uAlpha: Int
    get() = native.toArgb() ushr 24
