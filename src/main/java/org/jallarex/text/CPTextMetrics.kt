/*
 * Text measurements; ComposeTextMetrics fills width from the Skia font.
 */
package org.jallarex.text

interface CPTextMetrics {
    val width: Double
}
