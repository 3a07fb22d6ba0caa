package app.common;

/**
 * Supplies the event id, name, extra args and tracking flag of a page.
 */
public interface PageStatsProvider {
    String getPageName();
    String getEventId();
    /**
     * Read again on every refresh; the other three values are read only when the page first
     * registers.
     */
    String[] getArgs();
    boolean isTrack();
}
