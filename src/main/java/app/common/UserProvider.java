/*
 * Gives the adapter the binder for user results: one UserBinder, made once from the adapter, draws
 * every user row.
 */
package app.common;

import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.bbq.search.binder.UserBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each UserResult of the search and discovery lists as one UserBinder row.
 */
public final class UserProvider extends BaseBinderProvider<UserResult, ItemBinder<UserResult, ? extends BaseViewHolder>> {
    private final UserBinder binder;

    public UserProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new UserBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<UserResult, ? extends BaseViewHolder>> getBinders(UserResult item, int position) {
        // The item and position are ignored, so every user row gets the same binder, in a
        // one-element list that cannot be changed.
        return Collections.singletonList(binder);
    }
}
