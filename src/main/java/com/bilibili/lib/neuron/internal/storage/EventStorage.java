/*
 * Storage contract used by the manager: add events, fetch up to a count by force flag, and settle
 * sent events.
 */
package com.bilibili.lib.neuron.internal.storage;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

public interface EventStorage {
    void addEvents(List<NeuronEvent> events);

    List<NeuronEvent> queryEvents(boolean force, int expectedNumber);

    void finishEvents(List<NeuronEvent> events, boolean success);
}
