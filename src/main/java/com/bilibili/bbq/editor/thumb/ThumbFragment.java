/*
 * Shows frame choices for one video and saves the chosen one. onViewCreated creates a
 * ThumbnailExtractor whose results return to onExtracted on the main thread. Arriving frames fill
 * the adapter's list, and the selected index, changed by taps, drives the preview, saveThumb and
 * getDuration. Those two use the extractor, so the view must be created first; onDestroyView
 * releases it.
 */
package com.bilibili.bbq.editor.thumb;

import com.bilibili.qing.R;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DensityUtils;
import app.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cover picker for one video: a strip of frames from ThumbnailExtractor, one per segment, and a
 * preview of the chosen one. saveThumb extracts the chosen frame at full size and hands its path
 * on; the first frame is chosen until the user taps another.
 */
public class ThumbFragment extends Fragment {
    private static final String ARG_VIDEO_PATH = "video_path";
    private static final String ARG_FROM_EDITOR = "from_editor";

    /** Set from saveThumb until the full-size frame is written. */
    public boolean isSaving;

    private String videoPath;
    private ThumbnailExtractor extractor;
    /**
     * Frame file paths by segment index; the list is padded with null up to each index that
     * arrives, so a slot stays null until its frame comes.
     */
    private final List<String> frames = new ArrayList<>();
    private int selected;
    private ImageView preview;
    private final FrameAdapter adapter = new FrameAdapter();
    /**
     * The caller waiting on a save; cleared when the full-size result arrives.
     */
    private ThumbLoadListener saveListener;

    public static ThumbFragment newInstance(String videoPath, boolean isFromEditor) {
        ThumbFragment fragment = new ThumbFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_PATH, videoPath);
        args.putBoolean(ARG_FROM_EDITOR, isFromEditor);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_editor_fragment_thumb, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoPath = getArguments() == null ? null : getArguments().getString(ARG_VIDEO_PATH);
        preview = view.findViewById(R.id.thumb_preview);
        RecyclerView strip = view.findViewById(R.id.thumb_frames);
        strip.setLayoutManager(new ThumbLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        extractor = new ThumbnailExtractor(requireContext());
        // A main-looper handler makes onExtracted run on the UI thread, where it may touch the
        // adapter and the preview.
        extractor.setHandler(new Handler(Looper.getMainLooper(), this::onExtracted));
        extractor.loadVideo(videoPath);
        extractor.generateThumbs(videoPath);
    }

    /** what 1: frame arg1 is ready at obj; what 2: the full-size frame for saveThumb, obj may be null. */
    private boolean onExtracted(Message msg) {
        if (msg.what == 1) {
            // Example: with 2 frames held and arg1 4, nulls fill slots 2, 3 and 4, then slot 4
            // gets the path; cells 2 and 3 bind with no image.
            while (frames.size() <= msg.arg1) {
                frames.add(null);
            }
            frames.set(msg.arg1, (String) msg.obj);
            adapter.notifyDataSetChanged();
            if (msg.arg1 == selected) {
                showPreview();
            }
        } else if (msg.what == 2) {
            // The flag and listener are cleared before the callback, so a saveThumb made from
            // inside it keeps its own listener.
            isSaving = false;
            ThumbLoadListener listener = saveListener;
            saveListener = null;
            String path = (String) msg.obj;
            if (listener != null && path != null) {
                listener.onThumbLoad(path);
            } else if (listener != null) {
                ToastUtils.showToast(getContext(), "封面保存失败");
            }
        }
        return true;
    }

    private void showPreview() {
        // An index past the list, or a frame not yet arrived, gives null, and the preview keeps
        // its old picture.
        String path = selected < frames.size() ? frames.get(selected) : null;
        if (preview != null && path != null) {
            preview.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /** Writes the chosen frame at full size, then calls listener with its path. */
    public void saveThumb(ThumbLoadListener listener) {
        isSaving = true;
        // One save is pending at a time: a second call replaces the listener, and the first
        // full-size result goes to the latest one.
        saveListener = listener;
        extractor.requestThumb(videoPath, selected);
    }

    /** The chosen frame's time in ms; a template's video is cut there, before the frame's picture. */
    public long getDuration() {
        // Example: selected 3 and frameInterval 2 give 3 * 2 * 1000 = 6000.
        return selected * extractor.frameInterval * 1000L;
    }

    public void notifySaving() {
        ToastUtils.showToast(getContext(), "封面保存中…");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (extractor != null) {
            extractor.release();
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            int size = DensityUtils.dp2px(parent.getContext(), 56f);
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ViewHolder is abstract, hence the empty subclass.
            return new RecyclerView.ViewHolder(image) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            String path = frames.get(position);
            image.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
            // The chosen cell is opaque, the others half transparent.
            image.setAlpha(position == selected ? 1f : 0.5f);
            image.setOnClickListener(v -> {
                // The holder's position at tap time, not the bound one, which may have shifted
                // since binding.
                selected = holder.getAdapterPosition();
                // Rebinds every cell so the alpha follows the new choice.
                notifyDataSetChanged();
                showPreview();
            });
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }
    }
}
