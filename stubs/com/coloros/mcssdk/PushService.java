// Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by the registries): the SDK's message service component; only its class is named (enabled/disabled).
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
