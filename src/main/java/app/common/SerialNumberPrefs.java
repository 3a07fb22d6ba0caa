/*
 * Persists the event serial number as a long in the neuron_prefs preferences and reads 0 when none
 * is stored yet.
 */
package app.common;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BasePreferences;

public class SerialNumberPrefs extends BasePreferences {

    public SerialNumberPrefs() {
        super(AppHolder.getApplication(), "neuron_prefs");
    }

    public long loadSerialNumber() {
        return getPreferences().getLong("serial.number", 0);
    }

    public void saveSerialNumber(long sn) {
        // apply updates memory at once and writes to disk asynchronously.
        getPreferences().edit().putLong("serial.number", sn).apply();
    }
}
