/*
 * Holds the processors that ProcessorChain iterates, in insertion order.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * 封装好的节点列表
 */
public final class ProcessorList {
    List<AudioProcessor> nodes = new LinkedList<>();
}
