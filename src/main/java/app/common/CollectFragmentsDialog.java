/*
 * Full-screen, transparent dialog announcing a collected fragment: showCollectDialog builds it for
 * an Activity, writes the number into the button label, shows it, plays the image animation and
 * schedules an automatic dismiss. The animation view returns to its first frame 3 seconds after
 * playing, and the dialog closes itself 3 seconds after showing unless tapped first. Back presses
 * and outside touches do not cancel it; a tap on the content does.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bilibili.bbq.widget.VideoTaskAnimationView;
import com.bilibili.qing.R;

public class CollectFragmentsDialog extends Dialog {

    private View contentView;
    private VideoTaskAnimationView animationView;
    private TextView buttonText;

    public CollectFragmentsDialog(Context context) {
        super(context);

        initView(context);
    }

    public CollectFragmentsDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);
    }

    /**
     * Shared by both constructors; with a null context nothing is inflated and the three view
     * fields stay null, which is why the later helpers check them.
     */
    private void initView(Context context) {
        if (context == null) {
            return;
        }

        contentView = LayoutInflater.from(context)
                .inflate(R.layout.bbq_dialog_collect_fragments, null);
        animationView = contentView.findViewById(R.id.iv_image);
        buttonText = contentView.findViewById(R.id.tv_button);

        // A tap anywhere on the layout closes the dialog before the 3-second auto-dismiss.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);

        // Zeroes the decor padding and sets the window to MATCH_PARENT in both directions so the
        // layout covers the whole screen; skipped when the dialog has no window.
        final Window window = this.getWindow();
        if (window != null) {
            final View decor = window.getDecorView();
            decor.setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);

            // set background transparent
            decor.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setFragmentNumber(int number) {
        if (buttonText != null) {
            // The number fills the %s slot, so a -1 passed from the route action would appear as
            // -1 in the label.
            buttonText.setText(String.format("领取%s号碎片", number));
        }
    }

    private void playAnimation() {
        try {
            if (animationView != null) {
                animationView.playAnimation();

                // Three seconds after starting, the view is put back on the first animation frame
                // image; any exception while playing is only printed.
                animationView.postDelayed(() -> resetAnimationFrame(), 3_000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAnimationFrame() {
        animationView.setImageResource(R.drawable.bbq_img_task_animation_000);
    }

    private void dismissLater() {
        if (contentView != null) {
            contentView.postDelayed(this::dismiss, 3000L); // 3秒自动关闭
        }
    }

    public static void showCollectDialog(Activity activity, int number) {
        if (activity == null) {
            return;
        }

        // Order matters: the label is set before show, and the animation and delayed dismiss start
        // only once the dialog is showing. A null activity shows nothing.
        final CollectFragmentsDialog dialog = new CollectFragmentsDialog(activity, R.style.StyleDialogCollectFragments);
        dialog.setFragmentNumber(number); // 设置序号
        dialog.show();
        dialog.playAnimation();
        dialog.dismissLater(); // 3秒关闭弹窗
    }
}
