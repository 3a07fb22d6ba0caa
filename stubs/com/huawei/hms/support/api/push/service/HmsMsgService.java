// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the SDK's message service component; only its class is named (enabled/disabled).
package com.huawei.hms.support.api.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMsgService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
