package app.common;

/**
 * A StateProvider whose state is fixed when it is made.
 */
public class FixedStateProvider implements StateProvider {
    private final int state;

    public FixedStateProvider(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }
}
