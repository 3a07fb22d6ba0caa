/*
 * Source-only int constants naming three transition states: none, start and end.
 */
package com.bilibili.bbq.ms.picture;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TransitionType {
    int TRANSITION_NULL = 0;
    int TRANSITION_START = 1;
    int TRANSITION_END = 2;
}
