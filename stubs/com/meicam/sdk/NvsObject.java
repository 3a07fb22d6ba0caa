// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsObject (vendor SDK, not served): the
// attachments every SDK object carries.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsObject {
    private final Map<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
