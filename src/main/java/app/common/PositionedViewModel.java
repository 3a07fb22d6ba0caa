/*
 * Item model that asks its resolver for its own position, and returns -1 while no resolver is set.
 */
package app.common;

public class PositionedViewModel<T> extends ItemViewModel<T> {

    PositionResolver resolver;

    public PositionedViewModel() {
        super();
    }

    public PositionedViewModel(BaseViewModel2<T> parent) {
        super(parent);
    }

    public int getPosition() {
        return resolver != null ? resolver.positionOf(this) : -1;
    }
}
