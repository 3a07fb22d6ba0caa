package app.common;

/**
 * Receives the new index each time the current index changes.
 */
public interface IndexCallback {

    /**
     * 当索引发生改变时回调
     *
     * @param index - 当前索引
     */
    void onIndexChanged(int index);
}
