package app.common;

import android.content.Context;

import com.meicam.sdk.NvsTimeline;

import java.util.Hashtable;

public abstract class VideoEngineBase<A,C,G,I,F,H> implements EffectFactory<G>,EngineControl,StreamingControl<F,H> {

    /**
     * 视频引擎初始化
     */
    public abstract boolean init(Context context);


    public abstract void setHardwareErrorListener(HardwareErrorListener listener);

    public abstract void setProgressCallback(ProgressCallback callback);

    public abstract void setCaptureListener(ItemListener listener);

    public abstract boolean addClip(A timeline,long inPoint,int rangeIn,int duration);

    public abstract boolean insertClip(A timeline,long inPoint,long duration,int rangeIn,boolean hasFilter,int filterPos);

    public interface HardwareErrorListener {
        void onHardwareError(int errorCode, String message);
    }

    /**
     * T is whatever object the progress belongs to. currentPosition is forwarded as the engine
     * reports it.
     */
    public interface ProgressCallback<T> {
        void onProgress(T object, long currentPosition);
    }

    public interface ItemListener<T> {
        void onAdded(T item);
        void onRemoved(T item);

        void onChanged(T item);
    }

    public abstract void setTimelineListener(TimelineListener listner);

    /**
     * These callbacks receive the SDK NvsTimeline directly, even though addClip takes the generic
     * type A.
     */
    public interface TimelineListener{
        void onTimelineCreated(NvsTimeline nvsTimeline);

        void onTimelineState(NvsTimeline nvsTimeline, int mWorkMode);

        void onTimelineReleased(NvsTimeline nvsTimeline);
    }

    public abstract C getMediaFileInfo(String pathFile);

    public abstract void setProperties(Hashtable<String, Object> strCustomParams);

    public abstract Hashtable<String, Object> getProperties();

    public abstract void setCompileVideoHeight(int videoHeight);

    public abstract FrameGrabber openFrameGrabber(String filePath);

    public abstract I getAssetPackageManager();

}
