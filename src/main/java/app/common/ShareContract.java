/*
 * Declares the contract between a share source view and its presenter. SourceView is an empty
 * marker for the view side. SharePresenter fixes three steps: query the items to show, bind a
 * chosen item to a view with a save callback, and perform the share to a platform with a result
 * callback.
 */
package app.common;

import android.content.Context;
import android.view.View;

import com.bilibili.bbq.share.selector.SharePlatform;

import java.util.List;

public interface ShareContract {

    interface SourceView<R> {

    }
    /**
     * 作功能的Presenter
     * @param <R>
     */
    abstract class SharePresenter<R> extends BasePresenter<SourceView<R>>  {

        /**
         * 取出要显示的R item
         */
        public abstract List<R> queryItems(String title, String syncKey, String syncValue, String desc, int w, int h, int bgColor);

        /**
         * 根据已定的item设置UI
         */
        public abstract void bindView(View item, QrCodePresenterImpl.SaveCallback to);

        /**
         * 调用分享
         */
        public abstract void performShare(final SharePlatform platform, Context context, ShareHelper.ShareCallback callback);
    }
}
