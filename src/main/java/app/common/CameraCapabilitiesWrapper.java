/*
 * Adapts any value to CameraCapabilities, answering from its fields only when it is a
 * NvsStreamingContext.CaptureDeviceCapability. Every getter repeats the same instanceof check, so
 * a null or other value gives false, 0 or an empty array instead of throwing.
 */
package app.common;

import com.meicam.sdk.NvsStreamingContext;

public class CameraCapabilitiesWrapper<T> implements CameraCapabilities {
    /**
     * Stored as given and never replaced after construction; it may be null.
     */
    private T value;
    public CameraCapabilitiesWrapper(T capability) {
        this.value=capability;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isAutoFocusSupported() {
        // instanceof is false for null, so a wrapper built with null falls to the false default
        // here and in each getter below.
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).supportAutoFocus;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isZoomSupported() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).supportZoom;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getMaxZoom() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).maxZoom;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public float[] getZoomRatios() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).zoomRatios;
        }
        // A fresh zero-length array on each call, so callers can iterate the result without a null
        // check.
        return new float[]{};
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isFlashSupported() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).supportFlash;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isExposureCompensationSupported() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).supportExposureCompensation;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getMinExposureCompensation() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).minExposureCompensation;
        }
        // This 0 and the 0 from getMaxExposureCompensation give a range of just 0 when the value
        // is not a capability.
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getMaxExposureCompensation() {
        if(this.value instanceof NvsStreamingContext.CaptureDeviceCapability) {
            return ((NvsStreamingContext.CaptureDeviceCapability)this.value).maxExposureCompensation;
        }
        return 0;
    }
}
