/*
 * Source-only annotation listing step numbers 1 to 4, plus 5 for an unknown step, for marking int
 * step values.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskStep {
    int TASK_STEP_ONE = 1;
    int TASK_STEP_TWO = 2;
    int TASK_STEP_THREE = 3;
    int TASK_STEP_FOUR = 4;
    int TASK_STEP_UNKNOWN = 5;
}
