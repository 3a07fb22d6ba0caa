// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsSdkVersion (vendor SDK, not served): the
// version this stand-in answers for.
package com.meicam.sdk;

public class NvsSdkVersion {
    public int majorVersion;
    public int minorVersion;
    public int revisionNumber;
}
