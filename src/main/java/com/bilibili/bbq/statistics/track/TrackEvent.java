/*
 * Builds an analytics event from a type, an id and string parameters, then reports it through
 * NeuronLogger with the call that matches its type. Events come either from the public constructor
 * or from Builder, whose putParam fills the map and keeps a running hash that the event copies for
 * equals. Both paths merge the current page arguments from Statistics into the parameter map
 * unless the event is a page view. Nothing is logged until send is called, and send returns
 * without logging when the type is null or the id is empty.
 */
package com.bilibili.bbq.statistics.track;

import android.text.TextUtils;

import app.common.NeuronLogger;
import app.common.Statistics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 描述：代码统计工具
 */
public class TrackEvent {
    /**
     * The constructors keep the given map itself, so page arguments merged here also appear in the
     * caller's or the builder's map.
     */
    private Map<String, String> params;
    private String eventId;
    private EventType type;
    /**
     * Order-dependent hash of the builder's parameters; it stays 0 for events made with the public
     * constructor, and equals compares it.
     */
    private int hash = 0;

    TrackEvent() {
    }

    /**
     * Takes the builder's map by reference, so putParam calls on the same builder after build
     * still change this event's parameters.
     */
    private TrackEvent(final Builder builder) {
        this.eventId = builder.eventId;
        this.type = builder.type;
        this.params = builder.params;
        // Taken before the page arguments are merged in, so the hash covers only parameters the
        // builder added.
        this.hash = builder.computeHash();
        // Page views skip the merge; every other type gets the page arguments, which overwrite
        // builder keys of the same name.
        if (type != EventType.EVENT_TYPE_PV) {
            Map<String, String> pageParams = Statistics.getInstance().getPageArgs();
            if (pageParams != null) {
                this.params.putAll(pageParams);
            }
        }
    }

    public TrackEvent(EventType type, String eventId, Map<String, String> params) {
        this.params = params;
        this.eventId = eventId;
        this.type = type;
        if (type != EventType.EVENT_TYPE_PV) {
            Map<String, String> pageParams = Statistics.getInstance().getPageArgs();
            if (pageParams != null) {
                this.params.putAll(pageParams);
            }
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TrackEvent)) {
            return false;
        }
        // Equal only if id, type name, hash and the full parameter maps all match, checked in that
        // order.
        if (!eventId.equals(((TrackEvent) o).eventId)) {
            return false;
        }
        if (!type.getTypeName().equals(((TrackEvent) o).type.getTypeName())) {
            return false;
        }
        if (hash != ((TrackEvent) o).hash) {
            return false;
        }
        if (!params.equals(((TrackEvent) o).params)) {
            return false;
        }
        return true;
    }

    public void send() {
        if (type == null || TextUtils.isEmpty(eventId)) {
            return;
        }

        // A null map is replaced with an empty one so the loggers always receive a map.
        if (params == null) {
            params = new HashMap<>();
        }

        // Dispatch goes by type name; PV passes an empty string and zeros for its other arguments,
        // while OTHER and TRACK share logGenericEvent with 0 and 5 as its second argument.
        if (type.getTypeName().equals(EventType.EVENT_TYPE_CLICK.getTypeName())) {
            NeuronLogger.logClick(false, eventId, params);
        } else if (type.getTypeName().equals(EventType.EVENT_TYPE_SHOW.getTypeName())) {
            NeuronLogger.logExposure(false, eventId, params);
        } else if (type.getTypeName().equals(EventType.EVENT_TYPE_PV.getTypeName())) {
            NeuronLogger.logPageView(false, eventId, "", 0, 0L, params, 0L, 0L);
        } else if (type.getTypeName().equals(EventType.EVENT_TYPE_OTHER.getTypeName())) {
            NeuronLogger.logGenericEvent(false, 0, eventId, params);
        } else if (type.getTypeName().equals(EventType.EVENT_TYPE_TRACK.getTypeName())) {
            NeuronLogger.logGenericEvent(false, 5, eventId, params);
        }
    }

    public static class Builder {
        private String eventId;
        private EventType type;
        private Map<String, String> params = new HashMap<>();
        private int hash = 0;

        public Builder() {
        }

        public Builder setEventId(final String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setType(final EventType type) {
            this.type = type;
            return this;
        }

        /**
         * withArg5 to withArg13 each store String.valueOf(value) under the matching argsN key,
         * skipping null values and, through putParam, empty strings.
         */
        public Builder withArg5(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args5", String.valueOf(value));
            return this;
        }

        public Builder withArg6(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args6", String.valueOf(value));
            return this;
        }

        public Builder withArg7(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args7", String.valueOf(value));
            return this;
        }

        public Builder withArg8(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args8", String.valueOf(value));
            return this;
        }

        public Builder withArg9(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args9", String.valueOf(value));
            return this;
        }

        public Builder withArg10(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args10", String.valueOf(value));
            return this;
        }

        public Builder withArg11(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args11", String.valueOf(value));
            return this;
        }

        public Builder withArg12(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args12", String.valueOf(value));
            return this;
        }

        public Builder withArg13(final Object value) {
            if (value == null) {
                return this;
            }
            putParam("args13", String.valueOf(value));
            return this;
        }

        /** The item's position in its list, under "position". */
        public Builder withPosition(final int position) {
            return putParam("position", String.valueOf(position));
        }

        /** The reported item (a null one is skipped), under "item_id". */
        public Builder withItemId(final Object value) {
            return value == null ? this : putParam("item_id", String.valueOf(value));
        }

        /** The page or item the reported one belongs to (a null one is skipped), under "parent_id". */
        public Builder withParentId(final Object value) {
            return value == null ? this : putParam("parent_id", String.valueOf(value));
        }

        /**
         * Numbers keys from args5 upward, so three values fill args5, args6 and args7; a null
         * element is stored as the string "null", and keys already set by withArgN are replaced.
         */
        public Builder withArgs(final Object... values) {
            if (values == null || values.length == 0) {
                return this;
            }
            int len = values.length;
            for (int index = 0; index < len; index++) {
                putParam("args" + String.valueOf(5 + index), String.valueOf(values[index]));
            }
            return this;
        }

        public Builder putParam(String key, String value) {
            // Empty or null keys and values are dropped without touching the hash.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }
            params.put(key, value);
            // Mixes key then value into the running hash, so order matters and putting a key again
            // adds to it again; putting "a" then "b" on a 0 hash gives 97, then 97*31 + 98 = 3105.
            hash = hash * 31 + key.hashCode();
            hash = hash * 31 + value.hashCode();
            return this;
        }

        public int computeHash() {
            // Recomputes from the map only while hash is still 0 with entries present; otherwise
            // it returns the hash putParam accumulated.
            if (hash == 0 && params.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    hash = hash * 31 + entry.getKey().hashCode();
                    hash = hash * 31 + entry.getValue().hashCode();
                }
            }
            return hash;
        }

        public TrackEvent build() {
            return new TrackEvent(this);
        }
    }
}
