/*
 * Draws video clips as rectangles along a timeline and lets one bound clip be resized with the
 * inherited drag handles. Clips live in two views of the same objects: clipMap keyed by id and
 * clipList kept sorted by id. Each clip's rect holds timeline positions computed from its start
 * and end times. refreshBind counts the clips under the middle of the window and shows the count
 * badge when two or more overlap. It rebinds to a clip covering the center when the bound one no
 * longer does. Tapping the badge cycles the binding through those overlapping clips, and every
 * selectClip call reports the bound id to the listener.
 */
package com.bilibili.bbq.editor.help.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bbq.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个view是把clip用一个滑块整合起来，而且可以进行左右滑动继而改变滑块大小的一个view.
 */
public class NvClipSettingView extends BaseTimelineView {

    /**
     * 这里选择一个clip的时候，可以动态改变滑块的大小
     */
    public static class ClipItem {
        /**
         * Only left and right are set, in timeline positions. drawClip takes top and bottom from
         * rectTop and rectBottom instead.
         */
        public Rect rect;
        public long id;
        public long startPos;
        public long endPos;

        public ClipItem(long id, long start, long end) {
            this.id = id;
            this.startPos = start;
            this.endPos = end;

        }
    }

    @SuppressLint("UseSparseArrays")
    private Map<Long, ClipItem> clipMap = new HashMap<>();
    /**
     * Re-sorted by id after every change. This order sets the paint order and the order in which
     * the badge cycles clips.
     */
    private List<ClipItem> clipList = new ArrayList<>();
    private Rect drawRect = new Rect();

    //数字显示
    private TextView numberText;
    private View numberView;

    //改变滑块的回调
    private OnBindChangedListener bindChangedListener;

    //这里绑定的id其实就是绑定的 nvclip的id
    private long bindId = -1;

    //是否可以绑定，其实就是看自己想不想绑定
    private boolean processBind;


    public NvClipSettingView(@NonNull Context context) {
        super(context);
    }

    public NvClipSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NvClipSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        processBind = true;
        numberView = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_editor_number, this, false);
        if (Build.VERSION.SDK_INT >= 21) {
            numberView.setTranslationZ(DimenUtils.dpToPx(5.0f));
        }
        numberView.setVisibility(GONE);
        // Centers the badge horizontally: half the screen width, minus 10.5dp, minus half the
        // middle line's width.
        numberView.setX(DimenUtils.getScreenWidth(context) / 2 - DimenUtils.dpToPx(10.5f) - middleLine.getWidth() / 2);
        numberText = (TextView) numberView.findViewById(R.id.tv_num);
        // A badge tap advances the binding to the next clip that overlaps the center.
        numberView.setOnClickListener(local -> selectNextClipAtCenter());
        addView(numberView);
        setShowRightTime(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With no clips, the handles are hidden and nothing is drawn.
        if (clipList.size() == 0) {//没有片段的时候就不让画了
            setShowHandle(false);
            return;
        }

        //这里属于每一次画，都先把ishow 重置一下，如果没有绑定上的话，就不进行画滑块。
        if (bindId == -1){
            setShowHandle(false);
        }
        else {
            setShowHandle(true);
        }


        resetRect();//重设rect

        canvas.clipRect(0, 0, getWidth(), getHeight());

        ClipItem selectedClipItem = null;


        // Unbound clips are painted in list order and the bound clip is painted last, so it sits
        // on top of any overlap.
        for (int i = 0; i < clipList.size(); i++) {
            ClipItem clip = clipList.get(i);

            //因为每一次画，都画的是top，bottom，left，right线条的手机长度，而不是核心矩形，
            //所以画的时候只用设置这四个点，被改在变的是手势控制移动的 dragHandle==0 左滑动， dragHandle == 1 右滑动
            if (bindId == clip.id) {
                //bind的单独把其拿出来画
                selectedClipItem = clip;
            } else {
                //画灰色的片段
                drawClip(canvas, clip);
            }
        }
        if (selectedClipItem != null) {
            //画滑块
            drawClip(canvas, selectedClipItem);
        }
    }


    private void drawClip(Canvas canvas, ClipItem clip) {
        if (canvas == null || clip == null) return;
        Rect rect = clip.rect;
        int left = toScreenX(rect.left);
        int right = toScreenX(rect.right);

        drawRect.left = left;
        drawRect.top = rectTop;
        // The drawn rect is widened by 5px. selectClip subtracts the same 5px when it places the
        // right handle.
        drawRect.right = right + 5;
        drawRect.bottom = rectBottom;

        //矩形填充
        rectPaint.setColor(fillColor);
        rectPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(drawRect, rectPaint);


        //矩形边框

        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(strokeColor);
        rectPaint.setStrokeWidth(strokeWidth);

        canvas.drawRect(drawRect, rectPaint);


        //时长文字
        long clipDuration = positionToTime(rect.right) / 1000 - positionToTime(rect.left) / 1000;
        String timeText = DimenUtils.formatDuration(clipDuration);

        textPaint.setColor(strokeColor);
        textPaint.setTextSize(textSize);
        // bound_rect中记录text的(长,宽)


        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        int text_width = textBounds.width();//text的宽度
        int text_height = textBounds.height(); //text的高度

        // Only the bound clip shows its duration, right-aligned inside the rect with textPadding
        // as the gap.
        if (bindId == clip.id) {
            canvas.drawText(timeText, drawRect.right - text_width - textPadding, drawRect.top + textTopOffset + text_height, textPaint);
        }
    }

    @Override
    public void onPositionChanged(long pos) {
        super.onPositionChanged(pos);
        // Every position change re-evaluates which clip sits under the center.
        refreshBind();
    }

    @Override
    public void setHandleRightByPosition(int value) {
        super.setHandleRightByPosition(value);
        // The clip changes only while dragHandle is 1. Otherwise, such as in the calls from
        // selectClip, only the handle moves.
        if (dragHandle == 1) {
            ClipItem targetClip = clipMap.get(bindId);
            if (targetClip != null) {
                targetClip.rect.right = value;
                //动态的把end的时间给找出来了。
                targetClip.endPos = positionToTime(value);
                invalidate();
            }
        }
    }

    @Override
    public void setHandleLeftByPosition(int value) {
        super.setHandleLeftByPosition(value);
        if (dragHandle == 0) {
            ClipItem targetClip = clipMap.get(bindId);

            if (targetClip != null) {
                targetClip.rect.left = value;
                //动态的把start的时间给找出来了。
                targetClip.startPos = positionToTime(value);
                invalidate();
            }
        }

    }

    /**
     * 设置片段列表
     *
     * @param nvClipList 片段列表
     */
    public void setNvClipList(@NonNull List<ClipItem> nvClipList) {
        // The map is rebuilt from scratch. The caller's list object itself is kept and sorted in
        // place, so later addClip and removeClip calls also change it.
        clipMap.clear();
        for (ClipItem nvClip : nvClipList) {
            Rect rect = new Rect();
            rect.left = timeToPosition(nvClip.startPos);
            rect.right = timeToPosition(nvClip.endPos);
            nvClip.rect = rect;
            clipMap.put(nvClip.id, nvClip);
        }
        clipList = nvClipList;
        sortClips(clipList);
        invalidate();
        // Runs after the new clips are stored so the binding is recomputed against them.
        refreshBind();
    }

    /**
     * 更新片段
     *
     * @param id       id
     * @param startPos 开始位置
     * @param endPos   结束位置
     */
    public void updateClip(long id, long startPos, long endPos) {
        ClipItem clip = clipMap.get(id);
        //找不到返回
        if (clip == null) return;

        Rect rect = new Rect();
        rect.left = timeToPosition(startPos);
        rect.right = timeToPosition(endPos);
        clip.rect = rect;
        clip.startPos = startPos;
        clip.endPos = endPos;
        invalidate();

        //刷新一下绑定的clip的时间段view
        selectClip(clipMap.get(id).id);
        refreshBind();
    }

    public ClipItem getClip(long id) {
        return clipMap.get(id);
    }

    public void addClip(long id, long startPos, long endPos) {
        ClipItem clip = new ClipItem(id, startPos, endPos);
        Rect rect = new Rect();
        rect.left = timeToPosition(startPos);
        rect.right = timeToPosition(endPos);
        clip.rect = rect;
        clipMap.put(id, clip);
        // When the id is already present, clipMap points at the new item while the earlier item
        // stays in clipList.
        clipList.add(clip);
        sortClips(clipList);
        invalidate();
        refreshBind();
    }

    public void removeClip(long id) {
        // For an unknown id the list is left unchanged, but it is still re-sorted, redrawn and
        // rebound.
        ClipItem remove = clipMap.remove(id);
        if (remove != null) {
            clipList.remove(remove);
        }
        sortClips(clipList);
        invalidate();
        refreshBind();
    }

    public void selectClip(long id) {
        // bindId is stored even when no clip has that id. In that case both handles are parked at
        // -1000, off screen.
        bindId = id;
        ClipItem currentClip = clipMap.get(bindId);
        if (currentClip != null) {
            //直接设置滑块右边和左边
            setHandleLeftByPosition(currentClip.rect.left);
            // The 5px is subtracted to undo the 5px that drawClip adds to the right edge.
            setHandleRightByPosition(currentClip.rect.right - 5);
        } else {
            setHandleLeftByPosition(-1000);
            setHandleRightByPosition(-1000);
        }
        if (bindChangedListener != null) {
            // Fires on every call, including repeat selections of the same id and selections of
            // -1.
            bindChangedListener.onBindChanged(bindId);
        }
        invalidate();
    }

    @Override
    public long getBindId() {
        return bindId;
    }

    public void setProcessBind(boolean processBind) {
        this.processBind = processBind;
    }

    private void sortClips(List<ClipItem> clipList) {
        if (clipList == null) return;
        Collections.sort(clipList, new Comparator<ClipItem>() {
            @Override
            public int compare(ClipItem o1, ClipItem o2) {
                // Long.compare orders the ids without the overflow that subtracting them could
                // cause.
                return Long.compare(o1.id, o2.id);
            }
        });
    }


    /**
     * 默认选择中间开始或者结束的下一片，如果没找到，将选中第一片
     */
    private void selectNextClipAtCenter() {
        // With nothing bound, a badge tap does nothing.
        if (bindId == -1) return;
        long centerTime = positionToTime(getWindowMiddlePos());
        List<ClipItem> centerClips = new ArrayList<>();
        ClipItem currentBind = null;


        ClipItem item;
        for (int i = 0; i < clipList.size(); i++) {
            item = clipList.get(i);

            if (item.id == bindId) {
                //拿出来bind的item
                currentBind = item;
            }
            //把中间的item都拿出来
            if (centerTime >= item.startPos && centerTime <= item.endPos) {
                centerClips.add(item);
            }
        }


        sortClips(centerClips);

        if (currentBind != null && centerClips.size() > 0) {
            //位置 -> 下一个位置的id
            int index = centerClips.indexOf(currentBind) + 1;
            index = index > centerClips.size() - 1 ? 0 : index;
            selectClip(centerClips.get(index).id);
        }
    }

    /**
     * 刷新绑定以及数字
     */
    @SuppressLint("SetTextI18n")
    public void refreshBind() {
        if (!processBind) return;

        // While a handle is being dragged, the badge is hidden and the binding is left alone so
        // the clip being resized stays selected.
        if (dragHandle == 0 || dragHandle == 1) {
            numberView.setVisibility(INVISIBLE);
            return;
        }

        //从 拖动区域的中间去找时间
        long centerTime = positionToTime(getWindowMiddlePos());
        int count = 0;
        for (ClipItem item : clipList) {
            if (centerTime >= item.startPos && centerTime <= item.endPos) {
                count++;
            }
        }

        // The badge shows only when two or more clips cover the center.
        if (count <= 1) {
            numberView.setVisibility(INVISIBLE);
        } else {
            numberView.setVisibility(VISIBLE);
        }

        //这里的计数其实也会显示在界面上
        numberText.setText(count + "");

        long oldId = bindId;

        // When no clip covers the center the view unbinds, and the search below then finds
        // nothing.
        if (count == 0) {
            bindId = -1;
        }
        boolean alreadyBind = false;

        for (ClipItem item : clipList) {
            if (bindId == item.id) {
                // The current binding survives only if that clip still covers the center time.
                alreadyBind = centerTime >= item.startPos && centerTime <= item.endPos;
                break;
            }
        }

        if (!alreadyBind) {
            // There is no break, so the last matching clip in id order wins, which is the one with
            // the highest id.
            for (ClipItem item : clipList) {
                if (centerTime >= item.startPos && centerTime <= item.endPos) {
                    bindId = item.id;
                }
            }
        }

        //前后的id不一样，就重新选中；没有绑定时隐藏滑块。
        if (oldId != bindId) {
            if (bindId == -1) {
                setShowHandle(false);
            }
            selectClip(bindId);
        }
    }

    /**
     * 设置绑定改变监听
     */
    public void setOnBindChangedListener(OnBindChangedListener listener) {
        bindChangedListener = listener;
    }

    public List<ClipItem> getNvClipList() {
        return clipList;
    }

    /**
     * 绑定改变监听
     */
    public interface OnBindChangedListener {
        void onBindChanged(long bindId);
    }
}
