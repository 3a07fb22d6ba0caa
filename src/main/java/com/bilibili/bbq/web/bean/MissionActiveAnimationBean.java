/*
 * Wraps a single int index; the no-arg constructor leaves it at 0, and @Keep keeps the class and
 * its public field through shrinking.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class MissionActiveAnimationBean {
    public int index;

    public MissionActiveAnimationBean() {
    }

    public MissionActiveAnimationBean(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "MissionActiveAnimationBean{" +
                "index=" + index +
                '}';
    }
}
