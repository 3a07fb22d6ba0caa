/*
 * Holder that binds nothing; CloudClipAdapter uses it for unknown types.
 */
package app.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
