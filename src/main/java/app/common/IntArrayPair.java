package app.common;

/**
 * A recognition result: the values, and the shape they are laid out in.
 */
public class IntArrayPair {
    public final int[] first;
    public final int[] second;

    public IntArrayPair(int[] first, int[] second) {
        this.first = first;
        this.second = second;
    }
}
