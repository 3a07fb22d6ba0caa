/*
 * Stand-in for the MSA device-identifier SDK (OAID). A host machine has no vendor identifier
 * service, so it answers as the SDK does on an unsupported device: the listener hears
 * isSupport=false with no supplier, and the call returns the SDK's "device not supported" code.
 * Before JLibrary.InitEntry it returns the SDK's "not initialised" code and calls nobody.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (!JLibrary.isEntered()) {
            return INIT_ERROR_LOAD_CONFIGFILE;
        }
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
