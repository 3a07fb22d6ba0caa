/*
 * Mixes audio from any number of producer callbacks into one stream on a dedicated thread. Each
 * callback from createCallback feeds its own bounded queue; a ChannelPoller on a shared pool moves
 * one item per wake-up into a small output queue, and MixThread repeatedly calls pollChannels to
 * gather at most one item per channel, then mixChannels to merge them, and hands the result to
 * dataListener. Channels that stay empty too long are removed. state moves from 1 to 2 when the
 * mix thread starts and to 4 on release, which ends every loop.
 */
package unnamed;

import android.util.Log;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.danmaku.android.log.BLog;

/**
 * 音频混音控制
 */

public final class AudioMixController {

    private PcmMixer mixer = null;
    private Map<ChannelPoller, Integer> missCounts = new ConcurrentHashMap<>();;
    private List<PcmMixer.PcmBuffer> pendingSamples = new ArrayList<>();
    private MixThread mixThread = null;
    volatile int state = -1;

    Map<BBMediaEngine.IAudioPcmOfferCallback, LinkedBlockingQueue<BBAudioRawData>> channelQueues = new ConcurrentHashMap<>();
    private Map<BBMediaEngine.IAudioPcmOfferCallback, ChannelPoller> channelPollers = new ConcurrentHashMap<>();
    /**
     * Each poller holds a pool thread for as long as it runs, so at most 8 channels are polled at
     * once; further pollers wait in the executor's queue.
     */
    private ExecutorService pollExecutor = Executors.newFixedThreadPool(8);

    public interface MixOutputListener {
        void onDataReady(BBAudioRawData rawData);
    }
    public MixOutputListener dataListener;

    AudioChannelDispatcher.CallbackRemover callbackRemover;

    public AudioMixController() {
        state = 1;
    }

    public synchronized BBMediaEngine.IAudioPcmOfferCallback createCallback() {

        BBMediaEngine.IAudioPcmOfferCallback callback = new BBMediaEngine.IAudioPcmOfferCallback() {
            @Override
            public synchronized void onAudioRawDataAvailable(BBAudioRawData rawData) {
                // The queue is looked up by this callback's identity, so once removeCallback
                // deletes the entry further data is dropped silently.
                LinkedBlockingQueue<BBAudioRawData> queue = channelQueues.get(this);
                if (queue != null) {
                    // When 80 items are already queued the whole backlog is discarded, and the
                    // item that did not fit is lost too.
                    if (!queue.offer(rawData)) {
                        queue.clear();
                        Log.e("AudioMixController", "onAudioRawDataAvailable , queue is full");
                    }
                }
            }
        };

        LinkedBlockingQueue<BBAudioRawData> queue = new LinkedBlockingQueue<>(80);

        channelQueues.put(callback, queue);
        ChannelPoller poller = new ChannelPoller(channelQueues.get(callback));
        channelPollers.put(callback, poller);
        try {
            pollExecutor.submit(poller);
        } catch (Exception e) {
            BLog.e("AudioMixController", "submit runnable error, error msg : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (mixThread == null) {
            state = 2;
            mixThread = new MixThread("Audio-Mix-Thread");
            mixThread.start();
        }
        return  callback;
    }

    /**
     * Removes the queue first so producers stop enqueueing, then stops the poller: clearing
     * running, emptying its output and waking it so it leaves lock.wait and sees the flag. Finally
     * the owner is told so it can drop its reference.
     */
    public synchronized void removeCallback(BBMediaEngine.IAudioPcmOfferCallback listener) {
        if (listener != null && channelQueues != null) {
            channelQueues.remove(listener);
            ChannelPoller poller = channelPollers.get(listener);
            if (poller != null) {
                poller.running = false;
                poller.outputQueue.clear();
                poller.wakeUp();
            }
            channelPollers.remove(listener);
            if (callbackRemover != null) {
                callbackRemover.removeCallbackEntry(listener);
            }
        }
    }

    /**
     * Calls removeCallback under the same monitor, which Java lets the thread re-enter; the
     * ConcurrentHashMap iterator tolerates the removal made during the loop.
     */
    private synchronized void removeChannel(ChannelPoller poller) {
        if (poller != null && channelPollers != null) {
            for(BBMediaEngine.IAudioPcmOfferCallback listener: channelPollers.keySet()) {
                if (poller == channelPollers.get(listener)) {
                    Log.w("AudioMixController", "removeAudioChannel: 本次清除的通道是 --- listener "+ listener);
                    missCounts.remove(poller);
                    removeCallback(listener);
                }
            }
        }
    }

    /**
     * Reads the fields into locals and null-checks them because release nulls them from another
     * thread.
     */
    Map<BBMediaEngine.IAudioPcmOfferCallback, BBAudioRawData> pollChannels() {
        Map<BBMediaEngine.IAudioPcmOfferCallback, BBAudioRawData> sampleList = new ConcurrentHashMap<>();
        int retryCount = 8;
        Map<BBMediaEngine.IAudioPcmOfferCallback, ChannelPoller> pollers = channelPollers;
        Map<BBMediaEngine.IAudioPcmOfferCallback, LinkedBlockingQueue<BBAudioRawData>> queues = channelQueues;
        Map<ChannelPoller, Integer> misses = missCounts;
        if (pollers != null && queues != null && misses != null && state != 4) {
            dropStalledChannels();
            for (BBMediaEngine.IAudioPcmOfferCallback listener : pollers.keySet()) {
                ChannelPoller poller = pollers.get(listener);
                if (poller != null) {
                    // Each wake-up lets a poller move at most one item from its input queue to its
                    // output queue.
                    poller.wakeUp();
                }
            }
            // Up to 8 rounds, 10 ms apart, each taking one item from every output queue; a later
            // hit for a channel replaces the item stored earlier. It stops once every queue has an
            // item; with no channels that never holds, so the call sleeps 8 times, about 80 ms,
            // and returns an empty map.
            for (int i = 0; i < retryCount; i++) {
                if (pollers.keySet().size() > 0) {
                    for (BBMediaEngine.IAudioPcmOfferCallback listener : pollers.keySet()) {
                        ChannelPoller poller = pollers.get(listener);
                        if (poller != null) {
                            BBAudioRawData poll = poller.getOutputQueue().poll();
                            if (poll != null) {
                                sampleList.put(listener, poll);
                                misses.remove(poller);
                            } else {
                                Integer missCount = misses.get(poller);
                                // Only a hit clears the count, so a channel that stays empty gains
                                // 8 misses per call: 8, 16, then 24, and dropStalledChannels
                                // removes it at the start of the fourth call, since it needs more
                                // than 16.
                                missCount = (missCount == null) ? 1 : missCount + 1;
                                misses.put(poller, missCount);
                            }
                        }
                    }
                }
                if (state != 4 && !(sampleList.size() == queues.size() && (sampleList.size() != 0 || queues.size() != 0))) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        BLog.d("AudioMixController", "pollDataFromQueueList: exit");
                        ex.printStackTrace();
                        // An interrupt, as sent by release, ends the retries: i becomes retryCount
                        // and the loop increment pushes it past the limit.
                        i = retryCount;
                    }
                } else {
                    break;
                }
            }
        }
        return sampleList;
    }

    private void dropStalledChannels() {
        Map<ChannelPoller, Integer> misses = missCounts;
        if (misses == null) {
            return;
        }
        for (ChannelPoller poller: misses.keySet()) {
            Integer count = misses.get(poller);
            if (count != null && count > 16) {
                removeChannel(poller);
            }
        }
    }

    /**
     * Mixes only when more than one channel delivered; a single item is returned unchanged, and an
     * empty or null map gives null, which MixThread still passes to dataListener. The mixed bytes
     * replace the first item's data and that object is returned.
     */
    final synchronized BBAudioRawData mixChannels(Map<BBMediaEngine.IAudioPcmOfferCallback, BBAudioRawData> sampleList) {
        if (sampleList != null) {
            int channelCount = sampleList.keySet().size();
            Vector<BBMediaEngine.IAudioPcmOfferCallback> callbacks = new Vector<>(channelCount);
            for (BBMediaEngine.IAudioPcmOfferCallback callback: sampleList.keySet()) {
                callbacks.add(callback);
            }
            if (sampleList.size() > 1) {
                BBAudioRawData sample = sampleList.get(callbacks.get(0));
                // The mixer is built once, from the first mixed item's channel count and sample
                // rate, and kept for every later mix.
                if (mixer == null && sample != null) {
                    mixer = new PcmMixer(sample.getAudioChannel(), sample.getSampleRate());
                }
                pendingSamples.clear();
                for (int i = 0; i < sampleList.size(); i++) {
                    BBAudioRawData sa = sampleList.get(callbacks.get(i));
                    short[] samples = PcmMixer.bytesToShorts(sa.getData());
                    PcmMixer.PcmBuffer buffer = new PcmMixer.PcmBuffer(samples, sa.getOffset());
                    pendingSamples.add(buffer);
                }
                // The mix length is the first item's sample count; shortsToBytes allocates a new
                // array, so the mixer's reused short buffer is not shared with the result.
                short[] mixedSamples = mixer.mixSamples(pendingSamples, pendingSamples.get(0).samples.length);
                byte[] bytes = PcmMixer.shortsToBytes(mixedSamples);
                sampleList.get(callbacks.get(0)).setData(bytes);
                return sampleList.get(callbacks.get(0));
            } else if (sampleList.size() > 0) {
                return sampleList.get(callbacks.get(0));
            }
        }
        return null;
    }

    final class MixThread extends Thread {
        public MixThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Thread.run has no Runnable to call here and returns at once.
            super.run();
            while (state == 2) {
                Map<BBMediaEngine.IAudioPcmOfferCallback, BBAudioRawData> poll = pollChannels();
                BBAudioRawData mixedAudio = mixChannels(poll);

                if (dataListener != null) {
                    dataListener.onDataReady(mixedAudio);
                }
            }
        }
    }

    final class ChannelPoller implements Runnable {
        volatile boolean running;
        private BlockingQueue<BBAudioRawData> inputQueue;
        BlockingQueue<BBAudioRawData> outputQueue = new LinkedBlockingQueue<>(3);
        private final byte[] lock = new byte[1];

        public ChannelPoller(BlockingQueue<BBAudioRawData> inputQueue) {
            this.inputQueue = inputQueue;
            running = true;
        }

        public final void wakeUp() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public synchronized BlockingQueue<BBAudioRawData> getOutputQueue() {
            return outputQueue;
        }

        @Override
        public void run() {
            while (running) {
                synchronized (lock) {
                    try {
                        lock.wait();
                        // The wait of up to 80 ms happens while lock is held, so a wakeUp call in
                        // that time blocks until the poll ends; when the output queue already
                        // holds 3 items, offer discards this one.
                        BBAudioRawData poll = inputQueue.poll(80, TimeUnit.MILLISECONDS);
                        if (poll != null) {
                            outputQueue.offer(poll);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, such as from shutdownNow, is logged and the loop goes on
                        // while running stays true; release clears running first.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing once state is 4. Setting state before interrupting makes the mix loop exit
     * after its wait ends; pollers are stopped before the pool is shut down, then every map is
     * emptied and nulled.
     */
    public synchronized void release() {
        if (state == 4 || state == -1) {
            return;
        }
        state = 4;
        if (mixThread != null) {
            mixThread.interrupt();
            mixThread = null;
        }
        for (ChannelPoller poller : channelPollers.values()) {
            poller.running = false;
            poller.wakeUp();
        }
        pollExecutor.shutdownNow();
        pollExecutor = null;

        channelQueues.clear();
        channelPollers.clear();
        channelQueues = null;
        channelPollers = null;
        missCounts.clear();
        missCounts = null;
    }

}
