// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): the SDK's AlarmReceiver component; only its class is named (enabled/disabled), nothing runs in it here.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
