/*
 * Row holder whose findView casts the view with the given id to the caller's type, unchecked.
 */
package app.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <T : View> findView(id:Int):T{
        return itemView.findViewById<View>(id) as T
    }
}
