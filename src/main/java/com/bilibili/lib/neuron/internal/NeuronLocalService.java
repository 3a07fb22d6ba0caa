package com.bilibili.lib.neuron.internal;

/** The neuron service the app's events are sent to (in the app's own process). */
public class NeuronLocalService extends NeuronService {
}
