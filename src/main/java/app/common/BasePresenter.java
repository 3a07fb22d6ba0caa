package app.common;

/**
 * The presenter base the contracts name: it holds its view weakly, as WeakRefHolder does, so
 * every BasePresenter fits PresenterFragment and PresenterActivity.
 */
public abstract class BasePresenter<V> extends WeakRefHolder<V> {
}
