/*
 * Holds an observable selection value, starting at 3, with the values 1, 2 and 3 exposed through
 * companion getters.
 */
package app.common

import androidx.databinding.ObservableInt

class SelectionViewModel : BaseEntity() {
    val selection: ObservableInt

    init {
        this.selection = ObservableInt()
        // A new model reports the third value until something sets the selection otherwise.
        selection.set(typeThree)
    }

    companion object ViewModelConstants {
        private var typeOne = 1
        private var typeTwo = 2
        private var typeThree = 3

        fun getTypeOne(): Int {
            return typeOne
        }

        fun getTypeTwo(): Int {
            return typeTwo
        }

        fun getTypeThree(): Int {
            return typeThree
        }
    }
}
