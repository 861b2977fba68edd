// Stand-in for the maker's com.macrofocus.common library (not fetched): only the members this project calls.
package com.macrofocus.common.command

import com.macrofocus.common.properties.MutableProperty

interface Command {
    fun execute()
}

/** A command shown to the user under a title. */
interface UICommand : Command {
    val title: String
}

/** A command that is selected or not. */
interface ToggleUICommand : UICommand {
    val selected: MutableProperty<Boolean>
}
