/*
 * Abstract base for a parcelable analytics event: subclasses supply the JSON form and the
 * parcelling, while this class holds the type, force flag, category, name, payload and action.
 * hasName reports whether the name is non-empty, which callers use to filter events out.
 */
package com.bilibili.lib.infoeyes;

import android.os.Parcelable;
import android.text.TextUtils;

import app.common.StringUtils;

import java.io.UnsupportedEncodingException;

public abstract class InfoEyesEvent implements Parcelable {
    protected String action;
    protected String category;
    protected boolean force;
    protected String name;
    protected String payload;
    protected int type;

    interface EventFactory {
        /**
         * Creates an event from a type, raw bytes and a name; each implementation decides how the
         * bytes are read.
         */
        InfoEyesEvent create(int type, byte[] data, String name);
    }

    public abstract String toJson();

    public InfoEyesEvent() {
    }

    public InfoEyesEvent(int type, boolean force, String category, String name, String payload) {
        this.type = type;
        this.force = force;
        this.category = category;
        this.name = name;
        this.payload = payload;
    }

    public boolean getForce() {
        return this.force;
    }

    public String getName() {
        return this.name;
    }

    public String getAction() {
        return this.action;
    }

    public String getCategory() {
        return this.category;
    }

    public String getPayload() {
        return this.payload;
    }

    public int getType() {
        return this.type;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(this.name);
    }

    /**
     * Returns null when toJson does; otherwise it returns the JSON encoded as UTF-8.
     */
    public byte[] toUtf8Bytes() throws UnsupportedEncodingException {
        String data = toJson();
        return data == null ? null : data.getBytes("UTF-8");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InfoEyesEvent event = (InfoEyesEvent) o;
        // payload is not compared, so two events that differ only in payload are equal.
        if (this.type != event.type || this.force != event.force || !StringUtils.areEqual(this.name, event.name) || !StringUtils.areEqual(this.action, event.action) || !StringUtils.areEqual(this.category, event.category)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares; for example, force true, type 2 and
        // all strings null give ((1*31+2)*31*31*31) = 983103.
        return ((((((((this.force ? 1 : 0) * 31) + this.type) * 31) + (this.name != null ? this.name.hashCode() : 0)) * 31) + (this.action != null ? this.action.hashCode() : 0)) * 31) + (this.category != null ? this.category.hashCode() : 0);
    }
}
