// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.timer

interface CPTimer {
    fun restart()
}

interface CPTimerListener {
    fun timerTriggered()
}
