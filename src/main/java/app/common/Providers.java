/*
 * Holds StringProvider, a no-argument callback that supplies a string on demand.
 */
package app.common;

public class Providers {
    public interface StringProvider {
        String get();
    }
}
