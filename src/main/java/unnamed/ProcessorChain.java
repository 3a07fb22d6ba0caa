/*
 * Runs a frame through an ordered list of AudioProcessors, feeding each one's output to the next
 * and returning the last result. With no processors, the input is returned as is. A null processor
 * is ignored on add, and add returns the chain so calls can be chained. All methods synchronize on
 * the chain, so process never overlaps add or release.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 音效Processor链
 */
public final class ProcessorChain {

    private ProcessorList processors;

    public ProcessorChain() {
        this.processors = new ProcessorList();
    }

    /**
     * 向末端添加
     */
    public final synchronized ProcessorChain add(AudioProcessor audioBufProcessor) {
        if (audioBufProcessor == null) {
            return this;
        }
        this.processors.nodes.add(audioBufProcessor);
        return this;
    }

    public final synchronized BBAudioRawData process(BBAudioRawData rawData) {
        if (processors.nodes != null && processors.nodes.size() > 0) {
            BBAudioRawData output = rawData;
            for (AudioProcessor processor : processors.nodes) {
                output = processor.process(output);
            }
            return output;
        } else {
            return rawData;
        }
    }

    public final synchronized void release() {
        if (processors.nodes != null && processors.nodes.size() > 0) {
            for (AudioProcessor processor : processors.nodes) {
                processor.release();
            }
        }
    }
}
