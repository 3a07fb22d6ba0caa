/*
 * Binds danmaku items into list rows and turns raw touches on each row into press, release and
 * long-press callbacks for one listener, plus a like toggle. ACTION_DOWN records the touch point,
 * the row's window Y and its adapter position in fields shared by all rows, then posts
 * longPressRunnable after 500 ms; a release, any other action or a large move removes it. Because
 * the fields are shared, at most one long press is pending at a time. A like click changes the
 * item in place, calls the repository, sends a track event and rebinds the row.
 */
package com.bilibili.danmaku.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.BaseViewHolder;
import app.common.DanmakuUtils;
import app.common.LayoutBindingAdapter;
import app.common.R;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.repository.DanmakuRepository;
import com.bilibili.lib.router.Router;

import java.util.List;

public class DanmakuListAdapter extends LayoutBindingAdapter<DanmakuBean> {
    private final long subjectId;
    /**
     * Captured on ACTION_DOWN and read by longPressRunnable 500 ms later.
     */
    private int pressedPosition;
    private int pressedScreenY;

    /**
     * Overwritten on every touch event, so a long press reports the latest X seen, while its Y
     * comes from the row's window position instead.
     */
    private int touchX;
    private int touchY;

    /**
     * Origin of the current gesture, used by the move check that cancels a long press.
     */
    private int downX;
    private int downY;

    /**
     * Created without a Looper argument, so it uses the constructing thread's looper and the long
     * press runs on that thread.
     */
    private final Handler handler;

    private DanmakuActionListener actionListener;

    /**
     * items may be null (the dialog passes null and adds pages later); subjectId is used only as
     * arg5 of the like-click track event.
     */
    public DanmakuListAdapter(Context context, List<DanmakuBean> items, long subjectId) {
        super(context, items);
        this.subjectId = subjectId;
        handler = new Handler();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int layoutId) {
        // Listeners are set once per holder and look up getAdapterPosition when an event fires, so
        // a recycled holder acts on whatever item it currently shows.
        BaseViewHolder holder = super.onCreateViewHolder(parent, layoutId);
        holder.itemView.setOnTouchListener((v, event) -> onItemTouch(holder, v, event));
        holder.findViewById(R.id.danmaku_like_wrapper).setOnClickListener(v -> onLikeClick(holder, v));
        return holder;
    }

    /**
     * Always returns true; consuming ACTION_DOWN keeps the rest of the gesture coming to this
     * listener, which the release and long-press logic depend on.
     */
    private boolean onItemTouch(BaseViewHolder holder, View view, MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        int position = holder.getAdapterPosition();
        switch (event.getAction()) {
            // default falls through to the ACTION_UP branch, so ACTION_CANCEL and any other action
            // also cancel the pending long press and report a release.
            default:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                if (actionListener != null) {
                    actionListener.onItemRelease(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200) and a move to (100, 750) gives dy 550 > 500, which
                // cancels the long press; a 400-pixel drag on both axes keeps it.
                if (Math.abs(downX - touchX) > 500 ||
                        Math.abs(downY - touchY) > 500) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Drops any long press still pending from an earlier gesture, on this or another
                // row, before arming the new one.
                handler.removeCallbacks(longPressRunnable);
                downX = touchX;
                downY = touchY;
                int[] pos = new int[2];
                // pos[1] is the top edge of the row in window coordinates, not the finger
                // position; it becomes the y passed to onItemLongPress.
                view.getLocationInWindow(pos);
                pressedScreenY = pos[1];
                pressedPosition = holder.getAdapterPosition();
                handler.postDelayed(longPressRunnable, 500L);
                if (actionListener != null) {
                    actionListener.onItemPress(view);
                }
                break;
        }
        return true;
    }

    private void onLikeClick(BaseViewHolder holder, View view) {
        // An empty access token counts as logged out: open the login route and leave the like
        // state unchanged.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            // 用户未登录，跳转登录
            Router.getGlobal().with(view.getContext()).open("activity://bbq/login");
            return;
        }
        int position = holder.getAdapterPosition();
        // Skips NO_POSITION (-1) and positions past the end, such as a row removed before the
        // click was handled.
        if (position < 0 || position > getItems().size() - 1) {
            return;
        }
        DanmakuBean item = getItem(position);
        // The item changes immediately, without waiting for the repository call; the count is
        // clamped at 0, so unliking at a count of 0 stays at 0.
        if (item.isLiked) {
            DanmakuRepository.dislikeDanmaku(item.id);
            item.isLiked = false;
            item.likeCount = Math.max(0, item.likeCount - 1);
        } else {
            DanmakuRepository.likeDanmaku(item.id);
            item.isLiked = true;
            item.likeCount = item.likeCount + 1;
        }

        // 弹幕列表-按钮点击行为
        new TrackEvent.Builder()
                .setEventId("bbq.danmu-list.mores.like.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(subjectId)
                .withArg6(item.id)
                .withArg7(item.isLiked ? 1 : 0)
                .build()
                .send();

        // Rebinds only this row so the new icon and count appear.
        notifyItemChanged(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_danmaku;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, DanmakuBean item,
                            List<Object> payloads) {
        // Text color and like icon are set in both branches because recycled views keep whatever
        // the previous item set.
        TextView content = holder.findViewById(R.id.danmaku_content);
        content.setText(item.content);
        ((TextView) holder.findViewById(R.id.danmaku_timestamp))
                .setText(DanmakuUtils.formatTime(item.timeStamp));
        View likeCountWrapper = holder.findViewById(R.id.danmaku_like_count);
        likeCountWrapper.bringToFront();
        // Rows sent by the current user (mid equal to the account's user id) get a fixed highlight
        // color; all others get danmaku_black.
        if (item.mid == AccountService.getInstance().getUserId()) {
            int color = Color.parseColor("#FF5757");
            ((TextView) holder.findViewById(R.id.danmaku_content)).setTextColor(color);
        } else {
            int color = holder.itemView.getContext().getResources().getColor(R.color.danmaku_black);
            ((TextView) holder.findViewById(R.id.danmaku_content)).setTextColor(color);
        }
        ((TextView) holder.findViewById(R.id.danmaku_like_count))
                .setText(CountFormatter.formatCount(item.likeCount));
        Context context = holder.itemView.getContext();
        ImageView icon = holder.findViewById(R.id.danmaku_like_icon);
        if (item.isLiked) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bbq_ic_danmaku_list_liked));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bbq_ic_danmaku_list_like));
        }
    }

    /**
     * onItemLongPress receives the pressed item, the last touch X and the pressed row's top Y in
     * window coordinates.
     */
    interface DanmakuActionListener {
        void onItemPress(View contentView);

        void onItemRelease(View contentView);

        void onItemLongPress(DanmakuBean item, int x, int y);
    }

    /**
     * Only one listener is held; a null listener turns every callback into a no-op, since each
     * call site checks for null.
     */
    public void setActionListener(DanmakuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Runs 500 ms after ACTION_DOWN unless removed first; it rechecks pressedPosition against the
     * current size because items may be removed in between, and a NO_POSITION (-1) fails the >= 0
     * test.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (actionListener != null && pressedPosition >= 0 && pressedPosition <= (getItems().size() - 1)) {
                DanmakuBean item = getItems().get(pressedPosition);
                actionListener.onItemLongPress(item, touchX, pressedScreenY);
            }
        }
    };

    /**
     * Removes only the first item whose id matches and returns at once, which also keeps the loop
     * from reading past the shrunk list; an unknown id changes nothing.
     */
    public void removeDanmaku(long id) {
        int len = getItems().size();
        for (int i = 0; i < len; i++) {
            if (getItems().get(i).id == id) {
                removeItem(i);
                return;
            }
        }
    }
}
