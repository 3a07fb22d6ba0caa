// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): the SDK's DaemonService component; only its class is named (enabled/disabled), nothing runs in it here.
package cn.jpush.android.service;

import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends android.app.Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
