/*
 * IOException carrying an integer code, which toString prints ahead of the superclass's text.
 */
package com.bilibili.lib.neuron.internal.exception;

import java.io.IOException;

public class NeuronException extends IOException {
    private int mCode;

    public NeuronException(int code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return "NeuronException{" +
                "mCode=" + mCode +
                "} " + super.toString();
    }
}
