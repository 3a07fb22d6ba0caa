/*
 * Custom view that hosts a DanmakuEngine, draws it in onDraw and exposes it through
 * DanmakuControl. start replaces any running engine, seeks it to the clock's start time and starts
 * it; most other calls forward to the engine and do nothing before start. waitForFrame and onDraw
 * form a handshake over frameLock so another thread can pace itself to drawn frames. Touches
 * hit-test items for click callbacks, and a long press opens the danmaku list dialog for the
 * view's player id.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.list.DanmakuListDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @desc 弹幕显示控件
 */
public class DanmakuView extends View implements DanmakuControl {

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The long-click handler always returns true, consuming the event.
        setOnLongClickListener(v -> DanmakuView.this.handleLongClick(v));
    }

    public DanmakuView(Context context, long assetId, boolean isFull) {
        this(context, (AttributeSet)null);
        this.playerId = assetId;
        this.fullscreen = isFull;
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Static, so enabling or disabling one view changes what getEnable reports on every instance.
     */
    private static boolean enabled = true;
    private boolean frameReady = false;
    private final Object frameLock = new Object();

    /**
     * Weak so the view does not keep the supplied context alive; once it is gone the view's own
     * context shows the dialog.
     */
    private WeakReference<Context> contextRef;
    private DanmakuEngine renderer;
    private TouchDanmakuListener touchListener;
    private DanmakuItem pressedItem;
    private boolean pressed;

    private DanmakuListDialog dialog;
    private long playerId;
    private boolean fullscreen;

    private boolean handleLongClick(View view) {
        if (contextRef != null && contextRef.get() != null) {
            showMenu(contextRef.get());
        } else {
            showMenu(getContext());
        }
        return true;
    }

    private void showMenu(Context menu) {
        // Needs a renderer and isRunning() true; the long-press callback fires before the dialog
        // opens.
        if (renderer != null && isRunning()) {
            if (touchListener != null) {
                touchListener.onLongPress();
            }
            showDialog(menu);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at three 38 dp rows whatever the spec says, e.g. 76 px × 3 = 228 px at
        // density 2; width follows the spec.
        int height = DanmakuUtils.dpToPx(getContext(), 38) * 3;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(renderer != null) {
            renderer.draw(canvas);
        }
        // Signals after every draw, even with no renderer, so a waiting caller is woken each
        // frame.
        notifyFrame();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(renderer == null)
            return super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The view claims the gesture only when an item is hit and a listener exists;
                // super still sees the event so long-click detection keeps working.
                pressedItem = renderer.findDanmakuAt(getContext(), event.getX(), event.getY());
                if (pressedItem != null && touchListener != null) {
                    pressed = true;
                    super.onTouchEvent(event);
                    return true;
                } else {
                    pressed = false;
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                // The click fires only for a gesture claimed on DOWN; both branches report the UP
                // as handled.
                if(pressed) {
                    if (touchListener != null) {
                        touchListener.onDanmakuClick(this, pressedItem);
                    }
                    pressedItem = null;
                    pressed = false;
                    super.onTouchEvent(event);
                    return true;
                }else {
                    super.onTouchEvent(event);
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressedItem = null;
                    pressed = false;
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void start(long playerId, PlaybackClock timeline) {
        if (renderer != null) {
            releaseRenderer();
        }
        // A fresh DanmakuEngine with a DefaultSpeedProvider is built on every start; seeking comes
        // after construction because setStartTime ignores calls while no renderer exists.
        renderer = new DanmakuEngine(getContext(), playerId, this, timeline, 3, new DefaultSpeedProvider());
        setStartTime(timeline.getStartTime());
        renderer.start();
    }

    @Override
    public void addDanmaku(int seekToInsert, DanmakuItem item) {
        if(item == null) return;
        if(renderer != null) {
            renderer.addDanmaku(seekToInsert, item);
        }
    }

    @Override
    public void waitForFrame() {
        synchronized (this.frameLock) {
            // Requests a redraw on the next animation frame, then blocks until onDraw calls
            // notifyFrame. If a draw already happened since the last call, the flag is set and it
            // returns at once; an interrupt ends the wait quietly. Clearing the flag makes the
            // next call wait for a newer draw. On the main thread this would block the very onDraw
            // that releases it.
            postInvalidateOnAnimation();
            if (!this.frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException ignored) {

                }
            }
            this.frameReady = false;
        }
    }

    private void notifyFrame() {
        synchronized (this.frameLock) {
            this.frameReady = true;
            this.frameLock.notifyAll();
        }
    }

    @Override
    public void pause() {
        if(renderer != null) {
            renderer.pause();
        }
    }

    @Override
    public void resume() {
        if(renderer != null) {
            renderer.resume();
        }
    }

    @Override
    public void setPaused(boolean val) {
        if(renderer != null) {
            // Passes the flag to the renderer's setDanmakuVisible unchanged; setEnable calls this
            // with the negated enable value.
            renderer.setDanmakuVisible(val);
        }
    }

    @Override
    public boolean isRunning() {
        // Also true when no renderer exists.
        return renderer == null || !renderer.isDanmakuVisible();
    }

    @Override
    public boolean isPrepared() {
        return renderer!= null && renderer.isPaused();
    }

    public void releaseRenderer() {
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
        // Unlike release, keeps an open dialog whose item id equals this view's playerId field and
        // dismisses any other.
        if (dialog != null && playerId != dialog.getItemId()) {
            dialog.dismiss();
            dialog.setOnDismissListener(null);
            dialog = null;
        }
        pressedItem = null;
    }

    @Override
    public void release() {
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.setOnDismissListener(null);
            dialog = null;
        }
        pressedItem = null;
    }

    @Override
    public void setOnTouchDanmakuListener(TouchDanmakuListener mitem) {
        this.touchListener = mitem;
    }

    /**
     * @desc 获取所有弹幕数据
     */
    public List<DanmakuBean> getAllDanmaku() {
        // Requires start() to have created a renderer.
        return renderer.getDanmakus();
    }

    @Override
    public boolean getEnable() {
        return enabled;
    }

    @Override
    public void setEnable(boolean value) {
        enabled = value;
        // Changes the shared enable flag but forwards only to this view's renderer.
        setPaused(!value);
    }

    @Override
    public void refresh() {
        if(renderer != null) {
            renderer.reset();
        }
        invalidate();
    }

    public void showDialog(Context context) {
        if(dialog != null) {
            // Only one dialog is kept: an open one is dismissed before the new one replaces it.
            dialog.dismiss();
        }
        dialog = new DanmakuListDialog(context, R.style.TransBottomSheetDialogStyle, playerId, fullscreen);
        DanmakuView.this.dialog.setOnDismissListener((di) -> {
            onDialogDismiss(di);
        });
        dialog.show();
    }

    private void onDialogDismiss(DialogInterface di) {
        if (touchListener != null) {
            touchListener.onDialogDismiss();
        }
        if (dialog == null) return;
        // State 4 is BottomSheetBehavior.STATE_COLLAPSED; the listener is told first, even when
        // the dialog field is already cleared.
        BottomSheetBehavior.from(dialog.getWindow().findViewById(R.id.design_bottom_sheet)).setState(4);
    }

    @Override
    public void setCurrentContext(Context contextRef) {
        this.contextRef = new WeakReference<>(contextRef);
    }

    @Override
    public void setStartTime(long msec) {
        if(renderer != null) {
            renderer.seekTo(msec);
        }
    }

}
