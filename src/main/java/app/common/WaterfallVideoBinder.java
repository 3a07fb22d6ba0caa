/*
 * Binds a CardsContentVideoResult to the waterfall card layout through data binding.
 * createViewHolder wraps the binding view in a WaterfallViewHolder with the click handler. Each
 * bindData overload builds a WaterfallBindingModel from the item and the root view's context. The
 * full bind sets all five variables, while the payload bind sets only those named by String
 * payloads. getItemViewType returns the same layout id under which WaterfallSectionAdapter
 * registers this binder.
 */
package app.common;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult;
import com.bilibili.qing.R;

import java.util.List;

public final class WaterfallVideoBinder extends VideoCardBinder {

    /**
     * Sets up only the click handler. The other constructor also attaches the adapter.
     */
    public WaterfallVideoBinder() {
        clickHandler = createClickHandler();

    }

    public WaterfallVideoBinder(MultiTypeAdapter adapter) {
        clickHandler = createClickHandler();
        setAdapter(adapter);
    }

    @Override
    public DataBindingViewHolder2 createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        // Narrows the generic holder creation to a WaterfallViewHolder.
        return createWaterfallHolder(parent, clickHandler);
    }

    public WaterfallViewHolder createWaterfallHolder(ViewGroup parent, ItemClickHandler<CardsContentVideoResult, DataBindingViewHolder2> clickHandler) {
        return new WaterfallViewHolder(createBindingView(parent), clickHandler);
    }

    // 数字为布局中绑定变量的 id：22 coverUrl, 3 resultText, 14 favouriteText, 25 face, 18 uname
    @Override
    public void bindData(CardsContentVideoResult item, ViewDataBinding binding) {
        WaterfallBindingModel model = buildModel(binding.getRoot().getContext(), item);
        binding.setVariable(22, model.getCoverUrl());
        binding.setVariable(3, model.getResultText());
        binding.setVariable(14, model.getFavouriteText());
        binding.setVariable(25, model.getFace());
        binding.setVariable(18, model.getUname());
    }

    @Override
    public void bindData(CardsContentVideoResult item, ViewDataBinding binding, List<Object> payloads) {
        WaterfallBindingModel model = buildModel(binding.getRoot().getContext(), item);
        // Each payload names one field, for example "WaterfallBindingModel.face". Non-String
        // payloads and unknown keys are ignored, so an empty list changes nothing, though the
        // model is still built once.
        for (Object payload : payloads) {
            if (payload instanceof String) {
                switch ((String) payload) {
                    case "WaterfallBindingModel.coverUrl":
                        binding.setVariable(22, model.getCoverUrl());
                        break;
                    case "WaterfallBindingModel.resultText":
                        binding.setVariable(3, model.getResultText());
                        break;
                    case "WaterfallBindingModel.favouriteText":
                        binding.setVariable(14, model.getFavouriteText());
                        break;
                    case "WaterfallBindingModel.face":
                        binding.setVariable(25, model.getFace());
                        break;
                    case "WaterfallBindingModel.uname":
                        binding.setVariable(18, model.getUname());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_discovery_bind_waterfall;
    }
}
