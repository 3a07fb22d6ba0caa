/*
 * A frame layout that inflates a track layout, keeps its RecyclerView and mask view, and passes
 * the presenter and the selected index on to the mask view. TrackClipPresenter calls setMaskIndex
 * whenever its selection changes. It also reads the frame adapter through getRvClipAdapter to
 * convert between time and position.
 */
package app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.widget.EditTrackMaskView;

public class ClipTrackView extends FrameLayout {

    private static final String TAG = "adr";
    /**
     * Computed once, when the class loads.
     */
    public static final int DEFAULT_TRACK_HEIGHT = VideoEditUtils.dpToPx(50);

    private RecyclerView trackList;
    private EditTrackMaskView maskView;
    private FrameAdapter clipAdapter;
    private TrackMaskCallback maskCallback;
    private int halfScreenWidth;

    public interface TrackMaskCallback {

    }

    public ClipTrackView(Context context) {
        this(context, null);
    }

    public ClipTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so the layout is inflated and attached however the view is
     * created.
     */
    public ClipTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_video_ob_clip_sticker, null, false);
        trackList = view.findViewById(R.id.rv_track);
        maskView = view.findViewById(R.id.ob_clip_view);
        halfScreenWidth = VideoEditUtils.getScreenWidth(context) / 2;
        addView(view);
    }

    private TrackMaskConfig getTrackViewConfig() {
        TrackMaskConfig config = new TrackMaskConfig(getContext());
        config.setMaskColor(VideoEditUtils.getColor(getContext(), R.color.uper_edit_track_mask_color));
        return config;
    }

    public void setTrackClipPresenter(TrackClipPresenter clipPresenter) {
        maskView.setTrackClipPresenter(clipPresenter);
    }

    public void setMaskIndex(int configIndex) {
        maskView.setSelectedIndex(configIndex);
    }

    public void setTrackMaskCallBack(TrackMaskCallback callback) {
        maskCallback = callback;
    }

    public FrameAdapter getRvClipAdapter() {
        return clipAdapter;
    }

}
