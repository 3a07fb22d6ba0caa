/*
 * Concrete video story provider that uses the inherited binder list unchanged.
 */
package app.common;

public final class DefaultVideoBinderProvider extends VideoStoryBinderProvider {

    public DefaultVideoBinderProvider(MultiTypeAdapter adapter) {
        super(adapter);
    }

}
