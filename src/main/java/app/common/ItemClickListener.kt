/*
 * Called on a row click with the row's adapter position.
 */
package app.common

interface  ItemClickListener {
    fun onItemClick(pos:Int)
}
