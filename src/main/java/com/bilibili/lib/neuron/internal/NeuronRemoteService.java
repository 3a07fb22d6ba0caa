package com.bilibili.lib.neuron.internal;

/** The neuron service the app's events are sent to (first choice; the manifest names its process). */
public class NeuronRemoteService extends NeuronService {
}
