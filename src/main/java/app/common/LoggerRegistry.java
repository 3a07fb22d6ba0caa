package app.common;

/**
 * Holds the Logger that the app installs at start.
 */
public final class LoggerRegistry {
    private static volatile Logger logger;

    private LoggerRegistry() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static Logger getLogger() {
        return logger;
    }
}
