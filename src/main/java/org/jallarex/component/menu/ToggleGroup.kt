package org.jallarex.component.menu

import com.macrofocus.common.command.ToggleUICommand

/** The toggle commands of which one at most is selected. */
class ToggleGroup {
    private val commands: MutableList<ToggleUICommand> = ArrayList()

    fun add(command: ToggleUICommand) {
        commands.add(command)
    }

    /** Selects [command] and deselects the others. */
    fun select(command: ToggleUICommand) {
        for (c in commands) {
            c.selected.value = c === command
        }
    }
}
