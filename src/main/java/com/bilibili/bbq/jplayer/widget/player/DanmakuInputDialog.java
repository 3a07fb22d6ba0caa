/*
 * Full-screen, transparent dialog where the user types and posts a danmaku comment on a playing
 * video. onCreate sets up a single-line input bar whose send button is enabled only for non-blank
 * text, and onStart raises the keyboard. A send posts the text with InteractionApi.sendBullet,
 * using the play position captured at construction. On success the comment is added to the
 * player's danmaku view, the OnSendListener is told and the dialog closes; on failure a
 * phone-binding prompt or a toast is shown. The dialog also closes on a tap on the mask or when
 * the input bar moves down, and it reports show and hide to Statistics as a tracked page.
 */
package com.bilibili.bbq.jplayer.widget.player;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import app.common.AbstractPagePlayerView;
import app.common.DanmakuItem;
import app.common.DanmakuUtils;
import app.common.PageStatsProvider;
import app.common.Statistics;
import app.common.ToastUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.net.InteractionApi;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.widget.EmojiInputFilter;
import com.bilibili.danmaku.widget.LengthLimitInputFilter;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;

public class DanmakuInputDialog extends AppCompatDialog implements View.OnClickListener, PageStatsProvider {
    private DanmakuInputBar inputBar;
    private String sourceTag;
    /**
     * Input bar Y from the previous layout pass. -1 means no pass has been seen yet, which
     * checkInputPosition relies on.
     */
    private float lastBarY = -1f;
    /**
     * Set while a send request is in flight, so repeated taps on send post only one comment. Both
     * callbacks clear it.
     */
    private boolean isSending = false;
    private long targetId;
    private long playPosition;
    private AbstractPagePlayerView player;

    private OnSendListener sendListener;

    public DanmakuInputDialog(Context context, long targetId, String sourceTag, AbstractPagePlayerView player) {
        super(context);
        this.targetId = targetId;
        // Captured once here, so the comment is timed to the moment the dialog was built, not to
        // when send is tapped.
        this.playPosition = player.getCurrentPosition();
        this.player = player;
        this.sourceTag = sourceTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bbq_danmaku_input_window, null, false);
        // The mask around the input bar uses this dialog's onClick, which hides the keyboard and
        // dismisses.
        contentView.findViewById(R.id.danmaku_input_window_mask).setOnClickListener(this);
        setContentView(contentView);
        inputBar = (DanmakuInputBar) contentView.findViewById(R.id.danmaku_input_window_edit);
        // setFilters replaces any filters the edit view already had, so both the length limit and
        // the emoji filter must be in this one array.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new LengthLimitInputFilter(16);
        filters[1] = new EmojiInputFilter(getContext());
        inputBar.getEditView().setFilters(filters);
        inputBar.getEditView().setSingleLine(true);
        inputBar.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "  " trims to length 0 and leaves send
                // disabled.
                if (s.toString().trim().length() > 0) {
                    inputBar.getSend().setEnabled(true);
                } else {
                    inputBar.getSend().setEnabled(false);
                }
            }
        });
        // The send button gets its own handler, so onClick below serves only the mask.
        inputBar.getSend().setOnClickListener(this::sendDanmaku);
        // make dialog a full screen.
        Window window = getWindow();
        // Clearing these flags lets the dialog window take focus and show the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Resizing the window when the keyboard opens is what moves the input bar up, and later
        // down, for checkInputPosition to see.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs on every layout pass of the input bar, including the passes caused by the keyboard
        // showing and hiding.
        inputBar.getViewTreeObserver().addOnGlobalLayoutListener(this::checkInputPosition);
    }

    private void sendDanmaku(View view) {
        // Drops taps while an earlier request has not returned.
        if (isSending) {
            return;
        }
        isSending = true;
        new TrackEvent.Builder()
                .setEventId("bbq.danmu-input.input.enter.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(targetId)
                .build().send();

        long userId = AccountService.getInstance().getUserId();
        // The text is read here for the request and read again on success for the local item, so
        // the two match only if the text was not edited in between.
        InteractionApi.sendBullet(targetId, userId, playPosition, inputBar.getText().toString(), sourceTag, new ApiCallback<Void>() {
            @Override
            public void onError(Throwable error) {
                isSending = false;
                // Taken from the tapped send button, so the prompt and toasts have a context to
                // show in.
                Context context = view.getContext();
                // 5000005: the account has to bind a phone number first
                if (error instanceof BiliApiException
                        && ((BiliApiException) error).mCode == 5000005) {
                    new BaseAlertDialog.Builder(context)
                            .setCancelable2(false)
                            .setIcon(R.drawable.dialog_icon_mobile_card)
                            .setTitle(R.string.phone_binding_title)
                            .setMessage(R.string.phone_binding_content)
                            .setNegativeButton(R.string.phone_binding_btn_negative, (dialog, which) -> dismissDialog(dialog, which))
                            .setPositiveButton(R.string.phone_binding_btn_positive, (dialog, which) -> openBindPhone(context, dialog, which))
                            .createAndShow();
                } else {
                    // A message from the error is shown as it is. A null or empty one falls back
                    // to the generic failure string.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        ToastUtils.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.send_danmaku_failed), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onDataSuccess(Void response) {
                isSending = false;
                // Builds the local copy at the captured playPosition, so it appears where the sent
                // comment belongs without reloading the danmaku list.
                DanmakuItem item = DanmakuUtils.createItem(new DanmakuBean(playPosition, userId, inputBar.getText().toString()));
                // The locally added item gets kind 3 and a fixed text color.
                item.setKind(3);
                item.textColor = Color.parseColor("#FFD600");
                if (player.getDanmuView() != null) {
                    // Skipped when the player has no danmaku view. The post still counts as sent,
                    // and the listener and dismiss still run.
                    player.getDanmuView().addDanmaku(0, item);
                }
                if (sendListener != null) {
                    sendListener.onSent();
                }
                dismiss();
            }
        });
    }

    /**
     * Positive action of the phone-binding prompt. It closes the prompt, then opens the binding
     * web page through the router's web activity route.
     */
    private static void openBindPhone(Context context, DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Router.getGlobal().with(context)
                .setUri(Uri.parse("https://passport.example/account/mobile/security/bindphone/mail/verify?type=interactive"))
                .open("activity://bbq/web/bbqweb");
    }

    /**
     * Negative action of the prompt. It only closes the prompt, and the input dialog stays open.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Dismisses the dialog once the input bar moves down, i.e. the keyboard was hidden.
    private void checkInputPosition() {
        // Example: the first pass records 1800. The keyboard then moves the bar up to 1000, which
        // is not lower, so 1000 is kept. When the keyboard hides, the bar returns to 1800, which
        // is greater than 1000, so the dialog dismisses.
        if (lastBarY < 0) {
            lastBarY = inputBar.getY();
        } else {
            if (lastBarY >= inputBar.getY()) {
                lastBarY = inputBar.getY();
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        inputBar.showKeyboard();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before closing on a mask tap.
        inputBar.hideKeyboard();
        dismiss();
    }

    @Override
    public void show() {
        // The attributes are changed after super.show() so they apply to the window as shown. The
        // window is docked at the bottom, full width and sized to its content, replacing the
        // full-height size set in onCreate.
        super.show();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attrs);
        // Paired with onDialogHide in dismiss, so statistics see each time the dialog is shown.
        Statistics.getInstance().onDialogShow(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also runs when dismiss comes from the success path or from checkInputPosition, so every
        // one of those closes is reported.
        Statistics.getInstance().onDialogHide(this);
    }

    @Override
    public String getEventId() {
        return "bbq.danmu-input.0.0.pv";
    }

    @Override
    public String[] getArgs() {
        // The single page argument is the target id as a decimal string.
        return new String[]{targetId +""};
    }

    @Override
    public String getPageName() {
        return "danmu-input";
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    /**
     * Callback for hosts that react to a successful post. It is invoked just before the dialog
     * dismisses.
     */
    public interface OnSendListener {
        void onSent();
    }

    public void setOnSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }
}
