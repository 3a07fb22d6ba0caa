/*
 * Holds the loading row of the favourites list and binds its FavorLoadingViewModel as the layout's
 * model.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class FavorLoadingViewHolder extends BindingViewHolder2<FavorLoadingBinding, FavorLoadingViewModel> {
    public FavorLoadingViewHolder(FavorLoadingBinding binding) {
        super(binding);
    }

    @Override
    public void bindViewModel(FavorLoadingBinding binding, FavorLoadingViewModel favorLoadingViewModel) {
        binding.setModel(favorLoadingViewModel);
    }

    public static FavorLoadingViewHolder create(ViewGroup container) {
        // Inflated without attaching to the container, because the RecyclerView adds the view
        // itself.
        FavorLoadingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                R.layout.bbq_favor_item_loading, container, false);
        return new FavorLoadingViewHolder(binding);
    }
}
