/*
 * Final subclass that only passes the context to its parent's constructor and adds no behaviour.
 */
package unnamed;

import android.content.Context;

import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;

/**
 * 输出到FrameBuffer的滤镜
 */
public final class FrameBufferFilter extends AbstractGLFrameBufferFilter {

    public FrameBufferFilter(Context context) {
        super(context);
    }

}
