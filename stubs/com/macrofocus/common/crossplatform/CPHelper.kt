// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.crossplatform

import com.macrofocus.common.timer.CPTimer
import com.macrofocus.common.timer.CPTimerListener
import javax.swing.Timer

class CPHelper private constructor() {
    /** A timer calling [listener] once on the UI thread, [delay] ms after its last restart. */
    fun createTimer(name: String, delay: Int, coalesce: Boolean, listener: CPTimerListener): CPTimer {
        val timer = Timer(delay) { listener.timerTriggered() }
        timer.isRepeats = false
        timer.isCoalesce = coalesce
        return object : CPTimer {
            override fun restart() {
                timer.restart()
            }
        }
    }

    companion object {
        private val instance = CPHelper()

        fun getInstance(): CPHelper = instance
    }
}
