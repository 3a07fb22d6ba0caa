/*
 * Keeps up to 120 pending events in one process-wide linked list that backs every storage query.
 * Events are matched by timestamp when replaced or removed. Queries walk the list from the head
 * and filter by the debug flag, so an event's position near the head decides how soon it is sent.
 */
package com.bilibili.lib.neuron.internal.storage;

import app.common.BackgroundExecutor;
import app.common.NeuronManager2;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.android.log.BLog;

class MemoryCache {
    private static MemoryCache instance = new MemoryCache();
    /**
     * Ordered from head to tail; cacheEvents and refillFromDb both keep the size at or below 120.
     */
    private LinkedList<NeuronEvent> events;
    private final boolean debugEnabled = NeuronManager2.getInstance().getConfig().verbose;

    private MemoryCache() {
        events = new LinkedList<>();
    }

    public static MemoryCache getInstance() {
        return instance;
    }

    void refillFromDb(final SqliteStorage storage) {
        // Loads only the free room: with 30 cached, up to 90 rows. The load runs at once on the
        // caller's thread (the manager's handler 1), so events added next are not loaded twice.
        final int more = 120 - events.size();
        if (more > 0) {
            fillFromDb(storage, more);
        }
    }

    /**
     * Load more events from the database to fill the cache.
     */
    private void fillFromDb(SqliteStorage storage, int number) {
        events.addAll(storage.loadEvents(number));
    }

    public void cacheEvents(List<NeuronEvent> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // A batch of 120 or more replaces the whole cache with its first 120 events; the sublist
        // clear trims the copy, so 150 new events leave 120.
        if (data.size() >= 120) {
            events.clear();
            events.addAll(data);
            events.subList(120, data.size()).clear();
        } else if (data.size() + events.size() <= 120) {
            events.addAll(data);
        } else {
            // On overflow, events are evicted from the tail and new ones pushed on the head: with
            // 100 cached and 30 new, 10 are dropped and the list holds 120. addFirst reverses the
            // batch, so its last event ends up at the head.
            int countToRemove = data.size() + events.size() - 120;
            for (int i = 0; i < countToRemove; i++) {
                events.removeLast();
            }
            for(int i=0;i<data.size();i++){
                events.addFirst(data.get(i));
            }
        }
        if(debugEnabled){
            BLog.v("neuron.memory", "After add events=" + data.size() + ", memories=" + events.size());
        }
    }

    public ArrayList<NeuronEvent> queryEvents(int expected, boolean debug) {
        int maxGot = expected;
        // The request is capped at the cache limit, so asking for 500 returns at most 120.
        if (maxGot > 120) {
            maxGot = 120;
        }
        ArrayList<NeuronEvent> result = new ArrayList<>();
        Iterator<NeuronEvent> it = events.iterator();
        while (it.hasNext()) {
            NeuronEvent next = it.next();
            // The debug field holds the force flag, so forced and normal events are queried
            // separately.
            if (next.debug != debug) {
                continue;
            }
            result.add(next);
            if (result.size() >= maxGot) {
                break;
            }
        }
        if(debugEnabled){
            BLog.v("neuron.memory", "Query expected number=" + maxGot + ", force=" + debug + ", got=" + result.size());
        }
        return result;
    }

    public void replaceEvents(List<NeuronEvent> toUpdate) {
        if (toUpdate == null || toUpdate.isEmpty()) {
            return;
        }
        for (NeuronEvent update : toUpdate) {
            for (int i = 0; i < events.size(); i++) {
                // Only the first cached event with the same timestamp is replaced; events that are
                // no longer cached are ignored.
                if (update.getTimestamp() == events.get(i).getTimestamp()) {
                    events.set(i, update);
                    break;
                }
            }
        }
    }

    public boolean removeEvent(NeuronEvent event) {
        if (event == null) {
            return false;
        }
        Iterator<NeuronEvent> it = events.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            NeuronEvent next = it.next();
            if (next.getTimestamp() == event.getTimestamp()) {
                it.remove();
                removed = true;
                break;
            }
        }
        return removed;
    }

    public boolean removeEvents(List<NeuronEvent> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (NeuronEvent event : list) {
            // The non-short-circuit & still tries every event after a miss; the result is true
            // only if all of them were found.
            result = result & removeEvent(event);
        }
        return result;
    }
}
