/*
 * Concrete user binder. It creates its click handler in each constructor, inflates rows with
 * createBindingView, and copies UserBindingModel fields into the binding. bindData without
 * payloads writes all eight fields; with payloads it rewrites only the fields named by string
 * keys, such as those sent from followUser in the base binder.
 */
package com.bilibili.bbq.search.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.qing.R;

import java.util.List;

public final class UserBinder extends UserBaseBinder {

    public UserBinder(MultiTypeAdapter adapter) {
        super();
        // Both constructors set clickHandler so clicks reach the base binder's handleClick; only
        // this one also calls setAdapter.
        clickHandler = createClickHandler();
        setAdapter(adapter);
    }

    public UserBinder() {
        super();
        clickHandler = createClickHandler();
    }

    @Override
    public UresultViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return new UresultViewHolder(createBindingView(parent), clickHandler);
    }


    @Override
    public void bindData(UserResult item, ViewDataBinding binding) {
        // A fresh model is built from the item on every bind, so the values reflect the counts
        // that followUser last changed on the UserResult.
        UserBindingModel bindingModel = createModel(binding.getRoot().getContext(),item);
        binding.setVariable(15, bindingModel.getAvatar());
        binding.setVariable(5, bindingModel.getAuthType());
        binding.setVariable(31, bindingModel.getName());
        binding.setVariable(9, bindingModel.getId());
        binding.setVariable(8, bindingModel.getFanString());
        binding.setVariable(6, bindingModel.getFollowString());
        binding.setVariable(32, bindingModel.getSignature());
        binding.setVariable(24, bindingModel.getIsFollow());
    }

    @Override
    public void bindData(UserResult item, ViewDataBinding binding, List<Object> payload) {
        // The full model is rebuilt even when one field is asked for; each key writes the same
        // variable id as the full bindData, and unknown or non-string payloads are skipped.
        UserBindingModel bindingModel = createModel(binding.getRoot().getContext(),item);
        for (Object s : payload) {
            if (s instanceof String) {
                switch ((String)s) {
                case "UresultBindingModel.topicUserAvatar":
                        binding.setVariable(15, bindingModel.getAvatar());
                    break;
                case "UresultBindingModel.topicUserAuthType":
                        binding.setVariable(5, bindingModel.getAuthType());
                    break;
                case "UresultBindingModel.topicUserName":
                        binding.setVariable(31, bindingModel.getName());
                    break;
                case "UresultBindingModel.topicUserId":
                        binding.setVariable(9, bindingModel.getId());
                    break;
                case "UresultBindingModel.topicUserFanString":
                        binding.setVariable(8, bindingModel.getFanString());
                    break;
                case "UresultBindingModel.topicUserFollowString":
                        binding.setVariable(6, bindingModel.getFollowString());
                    break;
                case "UresultBindingModel.topicUserSignature":
                        binding.setVariable(32, bindingModel.getSignature());
                    break;
                case "UresultBindingModel.isFollow":
                        binding.setVariable(24, bindingModel.getIsFollow());
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_seach_bind_uresult;
    }
}
