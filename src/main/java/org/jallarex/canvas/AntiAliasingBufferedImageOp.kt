package org.jallarex.canvas

import java.awt.image.BufferedImageOp
import java.awt.image.ConvolveOp
import java.awt.image.Kernel

/** Smooths each pixel, alpha too, with its eight neighbours; `filter(src, null)` returns a new image like src. */
class AntiAliasingBufferedImageOp : BufferedImageOp by ConvolveOp(
    Kernel(3, 3, floatArrayOf(1f / 16, 2f / 16, 1f / 16, 2f / 16, 4f / 16, 2f / 16, 1f / 16, 2f / 16, 1f / 16)),
    ConvolveOp.EDGE_NO_OP, null
)
