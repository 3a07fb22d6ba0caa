/*
 * Holds two ints: the first is public and can be changed, the second is set only by a constructor
 * and defaults to 0.
 */
package app.common;

public class IntPair {
    public int first;
    private int second;

    public IntPair(int first) {
        this(first, 0);
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getSecond() {
        return this.second;
    }

    public int getFirst() {
        return this.first;
    }
}
