package app.common;

/**
 * A node of a list's view-model tree. The root is built on the screen's manager object; every
 * section and item built on a parent node shares that parent's manager.
 */
public class BaseViewModel2<T> {

    private T manager;

    public BaseViewModel2() {
    }

    public BaseViewModel2(T manager) {
        this.manager = manager;
    }

    public BaseViewModel2(BaseViewModel2<T> parent) {
        this.manager = parent != null ? parent.getManager() : null;
    }

    public T getManager() {
        return manager;
    }
}
