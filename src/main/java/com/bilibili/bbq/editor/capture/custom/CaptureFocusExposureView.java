/*
 * Shows a focus ring with a vertical exposure slider at the point the user taps on the camera
 * preview. showAt restarts the shrink and fade animations and picks the slider's side from the tap
 * point and the orientation. syncSeekBar maps a camera exposure range onto a slider of about 200
 * steps, and handleScroll turns drags on the preview into slider moves. Each slider change
 * restarts the fade and reports an offset from 100 to the ExposureListener; releasing the slider
 * snaps near-centre values to 100 and reports the final progress.
 */
package com.bilibili.bbq.editor.capture.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.DensityUtils;
import app.common.FocusExposureReporter;

import com.bilibili.bbq.editor.R;

public class CaptureFocusExposureView extends RelativeLayout implements VerticalSeekBar.OnSeekChangeListener {
    private Context context;
    private View focusView;
    private ImageView focusImage;
    private AnimatorSet exposureAnimator;
    private ObjectAnimator fadeAnimator;
    private VerticalSeekBar seekBar;
    private RelativeLayout seekBarLayout;
    private ExposureListener seekListener;
    /**
     * Slider steps per camera exposure step. syncSeekBar sets it so the whole range spans 200; a
     * zero-width range leaves the previous value in place.
     */
    private float progressScale = 1.0f;
    private String from;
    private int screenWidth;
    private int screenHeight;
    /**
     * Degrees, compared only against 0, 90, 180 and 270 in showAt and handleScroll; any other
     * value leaves the slider side and drag handling untouched.
     */
    private int orientation = 0;
    /**
     * Kept as a float so handleScroll can add fractional drag amounts and clamp them to 0–200;
     * each slider callback overwrites it with the slider's integer value.
     */
    private float progress = 0;
    private float centerX;
    private float centerY;

    public CaptureFocusExposureView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureFocusExposureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public CaptureFocusExposureView(Context context) {
        this(context, null);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        focusView = LayoutInflater.from(context).inflate(R.layout.bili_app_view_capture_focus_exposure, null);
        focusImage = focusView.findViewById(R.id.capture_focus_exposure_image);
        focusImage.setImageResource(R.drawable.ic_focuse);
        seekBar = focusView.findViewById(R.id.capture_focus_exposure_seek_bar);
        seekBar.setSeekChangeListener(this);
        seekBarLayout = focusView.findViewById(R.id.capture_focus_exposure_seek_bar_layout);
        addView(focusView);
        exposureAnimator = new AnimatorSet();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(focusImage, View.SCALE_X,1.0f, 0.66f);
        scaleXAnimator.setDuration(500);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(focusImage, View.SCALE_Y, 1.0f,  0.66f);
        scaleYAnimator.setDuration(500);
        // The keyframes hold alpha at 1 for most of the 1500 ms and drop to 0 only in the last
        // step, so the ring stays fully visible before it fades. handleScroll ignores drags once
        // this alpha reaches 0.
        fadeAnimator = ObjectAnimator.ofFloat(focusView, View.ALPHA, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        fadeAnimator.setDuration(1500);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());

        // Only the two scale animators join the set. The fade runs on its own so slider changes
        // can restart it without replaying the shrink.
        exposureAnimator.play(scaleXAnimator).with(scaleYAnimator);
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCaptureExposureSeekbarListener(ExposureListener captureExposureSeekbarListener) {
        this.seekListener = captureExposureSeekbarListener;
    }

    /**
     * Example: min -12 and max 12 give a range of 24 and a scale of 200/24 ≈ 8.33, so the max
     * becomes about 200 and a current value of 0 maps to about (0+12)*8.33 = 100, the slider
     * centre. The int casts truncate, so results can fall one short.
     */
    public void syncSeekBar(int minValue, int maxValue, float currentEvNumerator, int progressValue) {
        int value = maxValue - minValue;
        if (value != 0) {
            progressScale = 200 / (float) value;
        }
        if (seekBar != null) {
            seekBar.setMax((int) (value * progressScale));
            seekBar.setProgress((int)((progressValue-minValue)*progressScale));
            // progress is read back from the slider rather than computed, so it matches whatever
            // value the slider stored.
            progress = seekBar.getProgress();
        }
    }

    public void showAt(final float x,final float y) {
        // Cancelling first lets a repeated tap restart the shrink from full size instead of
        // continuing a running animation.
        if (null != exposureAnimator) {
            exposureAnimator.cancel();
        }
        setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        if (null != exposureAnimator) {
            exposureAnimator.start();
        }
        if (null != fadeAnimator) {
            fadeAnimator.start();
        }
        // CaptureLiveWindow passes negative coordinates when the tap is too near an edge. The ring
        // is still shown and animated, but the slider keeps its previous side.
        if (x < 0 || y < 0) return;
        // These are half this view's own size, so x + centerX is the ring's centre measured in the
        // parent.
        centerX = getWidth()/2;
        centerY = getHeight()/2;
        // At 0 and 180 degrees the slider goes on the right when the ring's centre is in the left
        // half of the screen, and on the left otherwise. At 90 and 270 the test uses the vertical
        // position, with opposite sides for the two angles.
        if (orientation == 0 || orientation == 180) {
            if ((x + centerX) <= screenWidth/2) {
                seekBarLayout.setGravity(Gravity.RIGHT);
            } else {
                seekBarLayout.setGravity(Gravity.LEFT);
            }
        } else if (orientation == 90) {
            if((y + centerY) <= screenHeight/2) {
                seekBarLayout.setGravity(Gravity.LEFT);
            } else {
                seekBarLayout.setGravity(Gravity.RIGHT);
            }
        } else if (orientation == 270) {
            if((y + centerY) <= screenHeight/2) {
                seekBarLayout.setGravity(Gravity.RIGHT);
            } else {
                seekBarLayout.setGravity(Gravity.LEFT);
            }
        }
    }

    public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Once the fade has taken alpha to 0 the ring is invisible, so drags no longer change
        // exposure until the next tap shows it again.
        if (focusView.getAlpha() == 0) {
            return false;
        }
        
        // Each scroll event adds the whole offset from the first touch e1, divided by 75, not the
        // incremental distance arguments. With the finger held 150 px above the start, every event
        // adds 2 more. At 0/180 an upward drag raises progress, at 90 a leftward drag raises it,
        // and at 270 a rightward drag does.
        if (orientation == 0 || orientation == 180) {
            progress = progress + (e1.getY() - e2.getY())/75;
            if (progress > 200) {
                progress = 200;
            } else if (progress < 0) {
                progress = 0;
            }
            seekBar.setProgress((int) progress);
        } else if (orientation == 270) {
            progress = progress - (e1.getX() - e2.getX())/75;
            if (progress > 200) {
                progress = 200;
            } else if (progress < 0) {
                progress = 0;
            }
            seekBar.setProgress((int) progress);
        } else if (orientation == 90) {
            progress = progress + (e1.getX() - e2.getX())/75;
            if (progress > 200) {
                progress = 200;
            } else if (progress < 0) {
                progress = 0;
            }
            seekBar.setProgress((int) progress);
        }
        return false;
    }

    private void commitExposure() {
        if (null == seekBar) return;

        // Values from 95 to 105 snap to 100, giving the neutral exposure a dead zone. The reported
        // value is read from the slider after the snap.
        if (progress <= 105f & progress >= 95f) {
            progress = 100f;
            seekBar.setProgress((int)progress);
        }

        FocusExposureReporter.reportExposure(from, seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // Cancel then start restarts the full fade, so the ring stays visible while the slider
        // moves. Example: progress 150 reports 50, and progress 0 reports -100.
        if (null != fadeAnimator) {
            fadeAnimator.cancel();
        }
        this.progress = progress;
        if (null != seekListener) {
            //进度是0-200，以100为中点回调
            seekListener.onExposureChanged(progress - 100, progressScale);
        }
        if (null != fadeAnimator) {
            fadeAnimator.start();
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        // Only releasing the slider itself commits; drags on the preview through handleScroll
        // never reach commitExposure.
        commitExposure();
    }

    /**
     * Receives the slider offset from its centre, roughly -100 to 100, together with the scale
     * that syncSeekBar derived for the current exposure range.
     */
    public interface ExposureListener {
        void onExposureChanged(int progress, float scale);
    }
}
