/*
 * A single shared factory whose createDefaultFont makes a new 12-point Skia Font on each call,
 * using the default manager's normal-style typeface.
 */
package org.jallarex.font

import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle

class CPFontFactory private constructor() {
    fun createDefaultFont(): Font = Font(FontMgr.default.legacyMakeTypeface("", FontStyle.NORMAL), 12f)

    companion object {
        private val instance = CPFontFactory()

        fun getInstance(): CPFontFactory = instance
    }
}

interface CPFontMetrics
