/*
 * Pairs the process-wide memory cache with SQLite. Adds go to both, queries read only the cache,
 * and settled events are either removed from both or rewritten in both.
 */
package com.bilibili.lib.neuron.internal.storage;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

public class DefaultEventStorage implements EventStorage {

    private SqliteStorage sqliteStorage;

    public DefaultEventStorage() {
        sqliteStorage = new SqliteStorage();
        // Loads stored events into the cache at construction, so events persisted earlier can be
        // queried again.
        initialize();
    }

    public void initialize() {
        sqliteStorage.clear();
        MemoryCache.getInstance().refillFromDb(sqliteStorage);
    }

    @Override
    public void addEvents(List<NeuronEvent> events) {
        MemoryCache.getInstance().cacheEvents(events);
        sqliteStorage.insertEvents(events);
    }

    @Override
    public List<NeuronEvent> queryEvents(boolean force, int expectedNumber) {
        return MemoryCache.getInstance().queryEvents(expectedNumber, force);
    }

    @Override
    public void finishEvents(List<NeuronEvent> events, boolean success) {
        if (success) {
            MemoryCache.getInstance().removeEvents(events);
            sqliteStorage.deleteEvents(events);
        } else {
            //update priority
            for (NeuronEvent event : events) {
                // A failed event's priority rises by one for each failed send, for example from 0
                // to 1, and the rewritten row keeps that value across restarts.
                event.setPriority(event.getPriority() + 1);
            }
            MemoryCache.getInstance().replaceEvents(events);
            sqliteStorage.updateEvents(events);
        }
    }

}
