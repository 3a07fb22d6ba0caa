/*
 * Paged list of notifications for one NotificationController, paging by a server cursor rather
 * than by offset. fetchPage asks the controller's API for the controller's type, starting at the
 * saved cursor. It feeds the result or error into PagedListModel's state machine. computeTotal,
 * which the base calls before adding each page, also picks up the next cursor from that page.
 * Every content row becomes a NotificationItem whose id serves as the item id.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.notification.NotificationController;
import com.bilibili.bbq.notification.api.bean.CommonNotificationBean;
import com.bilibili.bbq.notification.api.bean.CommonNotificationListBean;
import app.common.ApiCallback;

import java.util.List;

public class NotificationListModel extends PagedListModel<NotificationController, CommonNotificationBean> {

    /**
     * Null means the first page; reload clears it.
     */
    private String cursor;

    public NotificationListModel(NotificationController model) {
        super(model);
    }

    @Override
    protected PositionResolver<NotificationController, CommonNotificationBean> createContentSection() {
        return new PositionResolver<NotificationController, CommonNotificationBean>(this) {
            @Override
            protected ItemViewModel createItem(CommonNotificationBean input) {
                return new NotificationItem(this, input);
            }

            @Override
            protected long getItemId(ItemViewModel item) {
                if (item instanceof NotificationItem) {
                    return ((NotificationItem) item).id;
                }
                return super.getItemId(item);
            }

            @Override
            public int getItemViewType(int position) {
                return 1;
            }
        };
    }

    @Override
    protected void fetchPage(int page) {
        if (getManager() == null) {
            return;
        }
        NotificationController controller = getManager();
        if (controller.getApi() != null)
            controller.getApi().fetchList(controller.getType(), cursor, new ApiCallback<CommonNotificationListBean>() {
                @Override
                public void onDataSuccess(CommonNotificationListBean data) {
                    // A null body counts as an empty last page.
                    if (data != null) {
                        onDataLoaded(data.list, data.hasMore);
                    } else {
                        onDataLoaded(null, false);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    onLoadError(t.getMessage());
                }
            });
    }

    @Override
    protected int computeTotal(List<CommonNotificationBean> input) {
        // Takes the cursor from the last item that has one; e.g. cursors a, b and empty give b. If
        // no item has one, the previous cursor stays.
        for (int i=input.size()-1;i>=0;i--){
            if (null != input.get(i)) {
                CommonNotificationBean bean = input.get(i);
                if (!TextUtils.isEmpty(bean.cursorValue)) {
                    cursor = bean.cursorValue;
                    break;
                }
            }
        }
        return super.computeTotal(input);
    }

    @Override
    public void reload() {
        // Cleared before super.reload, which fetches at once, so that fetch requests the first
        // page.
        cursor = null;
        super.reload();
    }

    public void refresh() {
        // Non-cancelable, so it fetches only from the initial state.
        super.refresh(false);
    }


    public void onViewShown() {

    }

    public void onViewHidden() {

    }

    public void onDestroyView() {

    }
}
