/*
 * Declares the dispatcher contract for starting, stopping, running, delaying and cancelling work,
 * and a factory that returns the executor-backed implementation.
 */
package app.common;

public class Dispatchers {

    public interface Dispatcher {
        public void start();

        public boolean isRunning();

        public void stop();

        public void execute(Runnable runnable);

        public void executeDelayed(Runnable runnable, long delayMills);

        public void cancel(Runnable runnable);
    }

    public static class Factory {
        /**
         * Each call builds a new, unstarted dispatcher, so start must be called on it before any
         * execute.
         */
        public static ExecutorDispatcher create(int threadCount) {
            return new ExecutorDispatcher(threadCount);
        }
    }
}
