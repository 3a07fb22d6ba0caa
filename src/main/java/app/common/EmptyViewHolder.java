/*
 * Placeholder holder with no binding, used for view types the adapter does not recognise.
 */
package app.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
  public EmptyViewHolder(View itemView) {
    super(itemView);
  }
}
