package app.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task of an ExecutorDispatcher as its priority queue holds it: tasks run in the order they were
 * handed in.
 */
final class DispatchTask implements Runnable, Comparable<DispatchTask> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    final Runnable task;
    private final Dispatchers.Dispatcher dispatcher;
    private final long sequence = SEQUENCE.getAndIncrement();

    private DispatchTask(Dispatchers.Dispatcher dispatcher, Runnable task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    static DispatchTask wrap(Dispatchers.Dispatcher dispatcher, Runnable task) {
        return new DispatchTask(dispatcher, task);
    }

    @Override
    public void run() {
        if (dispatcher.isRunning()) {
            task.run();
        }
    }

    @Override
    public int compareTo(DispatchTask other) {
        return Long.compare(sequence, other.sequence);
    }
}
