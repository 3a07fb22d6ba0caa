package com.bilibili.bbq.upload.videoup;

/**
 * Pre-upload outcome: type 0 on success, otherwise the API error code.
 */
public interface ResultListener {
    /**
     * @param type 0-预处理成功，否则为接口返回的错误码
     * @param msg  错误信息
     */
    void onResult(int type, String msg);
}
