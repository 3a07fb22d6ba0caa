/*
 * Holds one grid cover card of the favourites list and gives the card's FavorItemViewModel to its
 * binding as the model.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class FavorGridCoverViewHolder extends BindingViewHolder2<FavorItemGridCoverBinding, FavorItemViewModel> {

    public FavorGridCoverViewHolder(FavorItemGridCoverBinding binding) {
        super(binding);
    }

    @Override
    public void bindViewModel(FavorItemGridCoverBinding binding, FavorItemViewModel itemViewModel) {
        binding.setModel(itemViewModel);
    }

    public static FavorGridCoverViewHolder create(ViewGroup container) {
        // Inflated with attachToRoot false, because the RecyclerView adds the item view to the
        // container itself.
        FavorItemGridCoverBinding binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                R.layout.bbq_favor_item_grid_cover, container, false);
        return new FavorGridCoverViewHolder(binding);
    }
}
