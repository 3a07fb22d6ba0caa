// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsTimelineVideoFx (vendor SDK, not served):
// an effect over a time range of the timeline.
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsVideoFx {
    long inPoint;
    long outPoint;

    NvsTimelineVideoFx(int type, String name, long inPoint, long duration) {
        super(type, name);
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }
}
