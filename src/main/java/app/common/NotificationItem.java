/*
 * View model for one notification card, built from a CommonNotificationBean and bound by the
 * notification holders. The constructor copies profile fields, maps the server showType to a
 * layout type that drives later behavior, and pre-formats the action and content text. Click
 * handlers exposed as ViewConverter fields log tracking events with the manager's type and this
 * item's position. They then open links, profiles, reply panels, report pages or the follow flow.
 * Deletions and follow changes go back to the NotificationController through getManager(), and
 * onAttach logs a show event.
 */
package app.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.ObservableInt;

import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.notification.NotificationController;
import com.bilibili.bbq.notification.api.bean.CommonNotificationBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem extends PositionedViewModel<NotificationController> implements
        LifecycleAware {

    public long id;
    /**
     * Layout type derived from showType: 9 adds colored content to the action text, 15 carries
     * reply data and offers report, and 17 listens for follow changes.
     */
    public int type;

    public CharSequence actionText;
    public CharSequence contentText;
    public long timeMillis;

    /**
     * Bit 0 set means the user is followed: a value of 1 or 3 leads to the unfollow dialog, and 0
     * or 2 leads to a follow request.
     */
    public ObservableInt followState = new ObservableInt();

    public String face;  //头像
    public int officialType;
    public long mid;
    public String uname;

    public String picUrl;
    public String pendantUrl;

    /**
     * Reply target ids, parsed from extra for type 15 only; they stay 0 for other types.
     */
    private long rpid;
    private long oid;
    private long rootId;
    private ProfileBean profile;
    public String jumpUrl;
    public String errMsg;
    /**
     * A positive value together with a non-empty errMsg makes a card click show errMsg as a toast.
     */
    private int state;
    /**
     * Set to 0.5 and false when a type-15 extra cannot be parsed; otherwise 1.0 and true.
     */
    public float alpha;
    public boolean enabled;

    /**
     * Uptime of the last two card clicks, oldest first, used by checkClickRate.
     */
    private long[] timestamps = new long[2];
    private long windowMs = 1000;      //时间窗口

    public NotificationItem(BaseViewModel2<NotificationController> parent, CommonNotificationBean data) {
        super(parent);
        if (data.profile != null) {
            this.face = data.profile.face;
            this.officialType = data.profile.officialInfo != null ? data.profile.officialInfo.type :
                    0;
            if (data.profile.dress != null && data.profile.dress.pendants != null) {
                pendantUrl = data.profile.dress.pendants.img_url;
            }
            this.uname = data.profile.uname;
            this.mid = data.profile.mid;
        }
        // Mapping: showType 1 gives 9, 2 gives 15, 3 gives 17, 4 gives 4, and anything else gives
        // 9. It must run before buildActionText, which reads type.
        switch (data.showType) {
            case 1:
                type = 9;
                break;
            case 2:
                type = 15;
                break;
            case 3:
                type = 17;
                // Only follow cards subscribe, so a follow change reported for this mid updates
                // followState.
                if (getManager() != null){
                    getManager().addRelationListener(this::onFollowChanged);
                }
                break;
            case 4:
                type = 4;
                break;
            default:
                type = 9;
                break;
        }
        this.id = data.id;
        this.actionText = buildActionText(data.action, data.content);
        this.contentText = toHtml(data.content);
        // Converts seconds to milliseconds, e.g. 90 becomes 90000; the long literal keeps the
        // product in long arithmetic.
        this.timeMillis = data.timeSeconds * 1000L;
        this.picUrl = data.pic;
        this.followState.set(data.getFollowState());
        this.jumpUrl = data.jumpUrl;
        this.errMsg = data.errMsg;
        this.state = data.state;
        alpha = 1.0f;
        enabled = true;
        // Keys are read in the order oid, rootid, rpid. A missing or non-numeric key throws,
        // leaving any earlier ids set, profile unset, and the card dimmed and disabled.
        if (type == 15 && !TextUtils.isEmpty(data.extra)) {
            try {
                JSONObject jsonObject = new JSONObject(data.extra);
                oid = jsonObject.getLong("oid");
                rootId = jsonObject.getLong("rootid");
                rpid = jsonObject.getLong("rpid");
                profile = data.profile;
            } catch (JSONException e) {
                e.printStackTrace();
                alpha = 0.5f;
                enabled = false;
            }
        }
    }

    /**
     * Shifts the window left, stores the current uptime, and returns true when this click follows
     * the previous one by at most windowMs, meaning the click is to be ignored. Example: clicks at
     * 5000 and 5600 ms differ by 600, giving true; clicks at 5000 and 6200 ms differ by 1200,
     * giving false. On the first click the older slot is still 0.
     */
    protected boolean checkClickRate() {
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
        timestamps[timestamps.length - 1] = SystemClock.uptimeMillis();
        return timestamps[timestamps.length - 1] - timestamps[0] <= windowMs;
    }

    /**
     * Ignores changes for other users.
     */
    private void onFollowChanged(int action, long mid, int state) {
        if (this.mid == mid) {
            followState.set(state);
        }
    }

    /**
     * For type 9, appends a full-width colon and the content, then colors only the content range;
     * e.g. action "A" with content "xy" colors indices 2 to 4. content must be non-null in that
     * case.
     */
    private CharSequence buildActionText(String action, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(action);
        if (type == 9) {
            builder.append("：");
            int start = builder.length();
            int end = start + content.length();
            builder.append(content);
            builder.setSpan(new ForegroundColorSpan(0xff000017), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder.subSequence(0, builder.length());
    }

    /**
     * The overload that takes a mode exists only from Android N; earlier versions use the
     * one-argument form.
     */
    private CharSequence toHtml(String content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(content);
        } else {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        }
    }

    public ViewConverter<View, Void> onCardClick = new ViewConverter<View, Void>() {
        @Override
        protected Void convert(View view) {
            // A second click within windowMs is dropped before any logging or navigation.
            if (checkClickRate()) {
                return null;
            }
            // Second argument 2 marks a click on the card body; positions are sent 1-based.
            new TrackEvent.Builder()
                    .setEventId("bbq.message.cards.0.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(getManager().getType(), 2, getPosition()+1)
                    .build()
                    .send();
            // The error toast does not stop the jump below, so both can happen.
            if (state > 0 && !TextUtils.isEmpty(errMsg)) {
                Toast toast = Toast.makeText(view.getContext(), errMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (TextUtils.isEmpty(jumpUrl)) {
                return null;
            }

            try {
                // Any failure to start the activity, such as no app handling the URI, is caught
                // and printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    public ViewConverter<View, Void> onAvatarClick = new ViewConverter<View, Void>() {
        @Override
        protected Void convert(View view) {
            // Second argument 1 marks a click on the avatar.
            new TrackEvent.Builder()
                    .setEventId("bbq.message.cards.0.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(getManager().getType(), 1, getPosition()+1)
                    .build()
                    .send();
            // No profile route is opened for a mid of 0 or less, e.g. when the bean had no
            // profile.
            if (mid > 0) {
                Router.getGlobal().with(view.getContext())
                        .withLong("mid", mid)
                        .open("activity://bbq/space");
            }
            return null;
        }
    };

    public ViewConverter<View, Void> onReplyClick = new ViewConverter<View, Void>() {
        @Override
        protected Void convert(View view) {
            new TrackEvent.Builder()
                    .setEventId("bbq.general.general.quickreply.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build()
                    .send();
            // For cards whose extra failed to parse, these ids may be 0 or partly set, and profile
            // null.
            getManager().getReplyController().showReplyPanel(oid, rootId, rpid, profile);
            return null;
        }
    };

    public ViewConverter<View, Boolean> onLongClick = new ViewConverter<View, Boolean>() {
        @Override
        protected Boolean convert(final View anchor) {
            // Highlights the pressed card; onDismiss restores the transparent color.
            anchor.setBackgroundColor(anchor.getContext().getResources().getColor(R.color.bbq_text_color_primary_light));
            String[] strArray;
            // Type 15 offers report then delete; other types offer only delete, so position 0
            // means delete for them.
            if (type == 15) {
                strArray = new String[]{"举报", "删除"};
            } else {
                strArray = new String[]{"删除"};
            }
            ActionSheet.create(anchor.getContext()).builder.setAnchor(anchor)
                    .setItems(strArray).setOffset(0,0).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss() {
                    anchor.setBackgroundColor(anchor.getContext().getResources().getColor(R.color.bbq_comment_transparent));
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Opens the report page with type 20, the reply id, oid as the video id and
                    // the sender's mid.
                    if (position == 0  && type == 15) {
                        Router.getGlobal().with(anchor.getContext())
                                .withInt("type", 20)
                                .withLong("rpid", rpid)
                                .withLong("svid", oid)
                                .withLong("userid", mid)
                                .open("activity://openPage/report");
                    } else {
                        new TrackEvent.Builder()
                                .setEventId("bbq.message.delete.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArgs(new Object[]{getManager().getType()})
                                .build()
                                .send();
                        // Hands the notification id to the controller for removal.
                        getManager().notifyCallback(id);
                    }
                }
            }).show();
            // Consumes the long press.
            return true;
        }
    };

    public ViewConverter<View, Void> onFollowClick = new ViewConverter<View, Void>() {
        @Override
        protected Void convert(final View view) {
            // A new helper is made per click; its listener forwards successful results to the
            // controller's notifyRelationChanged and shows errors as a centered toast.
            RelationHelper helper = new RelationHelper();
            helper.setListener(new RelationHelper.AttentionListener() {
                @Override
                public void onFollowAction(int action, long mid, int state) {
                    if (getManager() != null) {
                        getManager().notifyRelationChanged(action, mid, state);
                    }
                }

                @Override
                public void onError(int action, int ret, String message) {
                    Toast toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            // Following needs no confirmation; unfollowing goes through a dialog whose positive
            // button calls onUnfollowConfirmed.
            if ((followState.get() & 1) == 0) {
                helper.followUser(mid);
            } else {
                //弹窗
                new BaseAlertDialog.Builder(view.getContext())
                        .setTitle(R.string.bbq_notification_unfollow_title)
                        .setMessage(R.string.bbq_notification_unfollow_content)
                        .setNegativeButton(R.string.bbq_notification_unfollow_negative, null)
                        .setPositiveButton(R.string.bbq_notification_unfollow_positive, (di, i) -> onUnfollowConfirmed(helper, di, i))
                        .createAndShow();
            }
            return null;
        }

        private void onUnfollowConfirmed(RelationHelper helper, DialogInterface dialog, int which) {
            helper.unfollowUser(mid);
        }
    };

    @Override
    public void onAttach() {
        // Logs a show event with the manager type and the 1-based position.
        new TrackEvent.Builder()
                .setEventId("bbq.message.cards.0.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArgs(getManager().getType(), getPosition()+1)
                .build()
                .send();
    }

    @Override
    public void onDetach() {

    }
}
