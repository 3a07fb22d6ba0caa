/*
 * Holds one route string, set by the one-argument constructor or left null by the no-arg one;
 * toString prints it quoted.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class RouteBean {
    public String route;

    public RouteBean() {
    }

    public RouteBean(String route) {
        this.route = route;
    }

    @Override
    public String toString() {
        return "RouteBean{" +
                "route='" + route + '\'' +
                '}';
    }
}
