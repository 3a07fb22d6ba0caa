package app.common;

/**
 * 回调接口，用于接收底层向上层传递信息，如打点日志提交的结果
 */
public interface PostCallback {
    /**
     * 上层实现该方法处理提交结果,返回的数据结构为PostResult类型
     * @param result
     */
    default void onResult(PostResult result) {

    }
}
