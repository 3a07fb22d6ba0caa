package com.bilibili.bbq.share.core.listener;

import com.bilibili.bbq.share.core.SocializeMedia;

/**
 * Outcome of one share. Codes: 200 success, 201 cancel, 202 failure; handlers may pass their own
 * code with a success or an error.
 */
public interface ShareListener {

    int STEP_SUCCESS = 200;
    int STEP_CANCEL = 201;
    int STEP_FAILED = 202;

    void onStart(SocializeMedia media);

    void onSuccess(SocializeMedia media, int code);

    void onError(SocializeMedia media, int code, Throwable error);

    void onCancel(SocializeMedia media);

    /**
     * Funnels the three outcomes into one onComplete call with the step code.
     */
    abstract class SimpleListener implements ShareListener {

        @Override
        public void onStart(SocializeMedia media) {
        }

        @Override
        public void onSuccess(SocializeMedia media, int code) {
            onComplete(media, STEP_SUCCESS, null);
        }

        @Override
        public void onError(SocializeMedia media, int code, Throwable error) {
            onComplete(media, STEP_FAILED, error);
        }

        @Override
        public void onCancel(SocializeMedia media) {
            onComplete(media, STEP_CANCEL, null);
        }

        protected abstract void onComplete(SocializeMedia media, int step, Throwable error);
    }
}
