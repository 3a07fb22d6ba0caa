/*
 * Carries the action, avatar, name, vip, level and default values for a binder item. Every setter
 * returns this, so values can be set in one chained expression, and each getter returns the stored
 * value unchanged.
 */
package com.bilibili.bbq.feed.binder;

public final class TrackParams extends BaseBinderItem {
    private String action;
    private String avatar;
    private String name;
    /**
     * vip, level and isDefault are boxed types, so each stays null until its setter is called.
     */
    private Boolean vip;
    private Integer level;
    private Boolean isDefault;

    public TrackParams setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }

    public TrackParams setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public TrackParams setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public TrackParams setVip(Boolean vip) {
        this.vip = vip;
        return this;
    }

    public Boolean getVip() {
        return vip;
    }

    public TrackParams setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * Writes the isDefault field; its accessor pair drops the "is" prefix.
     */
    public TrackParams setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public Boolean getDefault() {
        return isDefault;
    }
}
