/*
 * Shows a full-screen translucent dialog with a circular progress view and a cancel button. Once
 * the view is laid out, it calls ProgressListener.onStart and starts a handler loop that re-posts
 * itself every 100 ms until progress is one short of the maximum. Callers push real values through
 * setProgress. The cancel button flags the dialog and hands it to ProgressListener.onCancel, and
 * destroying the fragment stops the loop and fires DismissListener.onDismiss.
 */
package com.bilibili.bbq.baseui.widget.dialog;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;


public class DownloadProgressDialog extends DialogFragment implements View.OnClickListener {

    private static final int MSG_UPDATE_PROGRESS = 272;
    private static final long UPDATE_STEP = 100L;

    /**
     * Read only when the view is inflated, so setLayoutResId must come before that; a replacement
     * layout still needs circle_process and btn_cancel_save.
     */
    private int layoutResId;
    private ProgressListener progressListener;
    private CircleProcessView progressView;
    private DismissListener dismissListener;

    /**
     * Set only by the cancel button, only when a progress listener is registered, and never reset.
     */
    private boolean cancelled = false;

    private TextView cancelButton;

    public interface DismissListener {
        void onDismiss();
    }

    public interface ProgressListener {
        void onStart();

        void onCancel(DownloadProgressDialog dialog);
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Writes back the value the view already holds, then reschedules while progress + 1 is
            // below max; with max 100 the loop stops once progress reaches 99.
            int curProgress = progressView.getProgress();
            progressView.setProgress(curProgress);

            if (curProgress + 1 < progressView.getMax()) {
                progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_STEP);
            } else {
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
    };

    public DownloadProgressDialog() {
        layoutResId = R.layout.bbq_download_process_dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent theme leaves the layout as the only visible chrome.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflaterView(inflater, container);
        if (view.getParent() != null) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        progressView = view.findViewById(R.id.circle_process);
        cancelButton = view.findViewById(R.id.btn_cancel_save);
        cancelButton.setOnClickListener(this);
        // Posting defers onStart and the first tick until the progress view is attached and laid
        // out.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onStart();
                }
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });
    }


    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Ignored before onViewCreated, while progressView is still null.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private View inflaterView(LayoutInflater layoutInflater, ViewGroup container) {
        return LayoutInflater.from(layoutInflater.getContext())
                .inflate(layoutResId, container, false);

    }

    @Override
    public void onDestroy() {
        // Clearing pending ticks first keeps the handler from touching the progress view after
        // destruction.
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Without a progress listener the click does nothing; the listener decides whether to
        // dismiss the dialog.
        if (v.getId() == R.id.btn_cancel_save) {
            if (progressListener != null) {
                cancelled = true;
                progressListener.onCancel(this);
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
