/*
 * Shows a status row that is either absent, when idle, or present as a single item at position 0.
 * Leaving idle inserts the row, going back to idle removes it, and each other state picks a
 * selection type. Only the name constructor creates stateModel, so the other constructor skips
 * selection updates.
 */
package com.bilibili.bbq.editor.template.viewmodel.adapter

import app.common.SelectionViewModel

class TemplateStateViewModel : ObservableVmAdapter {
    private var stateModel: SelectionViewModel? = null
    private var currentState = idle

    constructor() {}

    constructor(name: String) : this() {
        stateModel = SelectionViewModel()
    }

    fun setState(state: Int) {
        // A repeated state returns early, so no duplicate notifications are sent.
        if (currentState == state) return
        val preState = currentState
        currentState = state
        // For example, idle to loading inserts at 0 and selects type one, loading to failed only
        // changes the selection, and failed to idle removes the row and leaves the selection as it
        // was.
        if (preState == idle) {
            notifyRangeInserted(0, 1)
        } else if (currentState == idle) {
            notifyRangeRemoved(0, 1)
        }
        if (currentState == loading) {
            stateModel?.selection?.set(SelectionViewModel.getTypeOne())
        } else if (currentState == failed) {
            stateModel?.selection?.set(SelectionViewModel.getTypeTwo())
        } else if (currentState == done) {
            stateModel?.selection?.set(SelectionViewModel.getTypeThree())
        }
    }

    companion object {
        var idle = 1
            private set
        var loading = 2
            private set
        var failed = 3
            private set
        var done = 4
            private set
    }
}
