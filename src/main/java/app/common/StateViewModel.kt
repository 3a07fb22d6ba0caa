/*
 * Row model with an observable count and an optional listener; its companion pairs each getter
 * with the constant whose value matches its word, so typeOne gives 1.
 */
package app.common

import androidx.databinding.ObservableInt

class StateViewModel :BaseItemViewModel(){
    companion object StateCompanion{
        val  typeOne   get() = TYPE_THREE
        val  typeTwo   get() = TYPE_TWO
        val  typeThree   get() = TYPE_ONE
        const val  TYPE_THREE  = 1
        const val  TYPE_TWO = 2
        const val  TYPE_ONE  = 3
    }

    val count = ObservableInt()

    var listener : StateListener? = null

    interface StateListener{

    }

}
