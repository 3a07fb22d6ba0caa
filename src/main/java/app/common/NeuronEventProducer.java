/*
 * Stamps each batch of events with consecutive serial numbers, continuing from the value persisted
 * by SerialNumberPrefs, then saves the next unused number so numbering resumes after a restart.
 */
package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class NeuronEventProducer {

    private SerialNumberPrefs prefs = new SerialNumberPrefs();
    /**
     * Declared after prefs because field initializers run in order.
     */
    private long serialNumber = prefs.loadSerialNumber();
    private final boolean sampled = NeuronManager.getInstance().isTestMode();
    /**
     * Reading the config needs NeuronManager2.initialize to have run, or construction throws.
     */
    private final boolean logEnabled = NeuronManager2.getInstance().getConfig().verbose;

    public void produce(final List<NeuronEvent> events) {
        long before = this.serialNumber;
        for (NeuronEvent event : events) {
            // Post-increment: with a stored value of 10 and three events, they get 10, 11 and 12,
            // and 13 is saved.
            event.setTimestamp(serialNumber++);
            event.setDuration(System.currentTimeMillis());
            if (sampled) {
                event.debug = true;
            }
        }
        prefs.saveSerialNumber(this.serialNumber);
        if (logEnabled) {
            BLog.v("neuron.producer", "Produce events=" + events.size() + ", sn from=" +
                    before + ", to=" + serialNumber);
        }
    }
}
