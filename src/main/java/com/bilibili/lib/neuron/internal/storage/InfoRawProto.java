/*
 * Encodes and decodes a stored event by hand in protobuf wire format. Event holds scalar and map
 * fields 1 to 12 and nests Header, Exposure and PageView as fields 13 to 15. Each type is built
 * through a Builder that fills one instance and returns it. Writing goes through the Writer
 * interface: bytes serializes any Writer to an array, writeMessage nests one as a length-delimited
 * field, and writeMap writes a string map as repeated key/value entries. Reading walks the tags,
 * pushing a length limit for each nested message or map entry so the inner parser stops at its own
 * end. Unknown fields are skipped, and absent ones keep their defaults.
 */
package com.bilibili.lib.neuron.internal.storage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored form of one neuron event (the _data column), in protobuf wire format: the messages
 * and members EventSerializer uses, written by hand on protobuf-java's coded streams. Its wire
 * helpers (Writer, bytes, writeMessage, writeMap) also serve the posted form, InfocProto.
 */
public final class InfoRawProto {
    private InfoRawProto() {
    }

    /**
     * Each constant carries the number stored on the wire as Event field 11.
     */
    public enum EventCategory {
        OTHER(0), PAGEVIEW(1), CLICK(2), EXPOSURE(3);

        private final int number;

        EventCategory(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * A linear scan; any number without a constant, such as 7, maps to OTHER instead of
         * failing.
         */
        public static EventCategory forNumber(int number) {
            for (EventCategory c : values()) {
                if (c.number == number) {
                    return c;
                }
            }
            return OTHER;
        }
    }

    /**
     * Writes a string map in the protobuf map form: one length-delimited entry per pair under the
     * given field, with the key as field 1 and the value as field 2. A null map writes nothing,
     * and pairs with a null key or value are left out.
     */
    public static void writeMap(CodedOutputStream out, int field, Map<String, String> map) throws IOException {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            // The entry's length must be written before its bytes, so it is computed first. For
            // key "a" and value "b", each part takes one tag byte, one length byte and one
            // character, which is 3 bytes, so the entry length is 6.
            int size = CodedOutputStream.computeStringSize(1, e.getKey()) + CodedOutputStream.computeStringSize(2, e.getValue());
            // Wire type 2 marks the entry as length-delimited.
            out.writeTag(field, 2);
            out.writeUInt32NoTag(size);
            out.writeString(1, e.getKey());
            out.writeString(2, e.getValue());
        }
    }

    /**
     * Reads one map entry whose tag the caller has already consumed. The length prefix becomes a
     * limit, so readTag returns 0 at the entry's end instead of running into the next field. A
     * missing key or value is stored as the empty string, and a repeated key keeps the last value
     * read.
     */
    static void readMapEntry(CodedInputStream in, Map<String, String> map) throws IOException {
        int limit = in.pushLimit(in.readRawVarint32());
        String key = "", value = "";
        int tag;
        while ((tag = in.readTag()) != 0) {
            if (tag >>> 3 == 1) key = in.readString();
            else if (tag >>> 3 == 2) value = in.readString();
            else in.skipField(tag);
        }
        // Restoring the outer limit lets the caller go on reading the enclosing message.
        in.popLimit(limit);
        map.put(key, value);
    }

    /**
     * Serializes any Writer into a new array; an IOException is rethrown unchecked, so callers
     * such as toByteArray need not declare it.
     */
    public static byte[] bytes(Writer writer) {
        try {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bos);
            writer.writeTo(out);
            // CodedOutputStream buffers internally, so without flush its last bytes would not
            // reach the array.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null message writes nothing. Otherwise the message is serialized on its own first, because
     * its byte length has to precede it as a length-delimited field.
     */
    public static void writeMessage(CodedOutputStream out, int field, Writer message) throws IOException {
        if (message == null) {
            return;
        }
        byte[] b = bytes(message);
        out.writeByteArray(field, b);
    }

    /**
     * Anything that can write its own fields to a coded stream; nested messages and the top-level
     * Event all go through it.
     */
    public interface Writer {
        void writeTo(CodedOutputStream out) throws IOException;
    }

    public static final class Header implements Writer {
        private int platform;
        private String version = "", deviceId = "", channel = "", network = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getPlatform() { return platform; }
        public String getVersion() { return version; }
        public String getDeviceId() { return deviceId; }
        public String getChannel() { return channel; }
        public String getNetwork() { return network; }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // Every field is written even when it is 0 or empty, so a default Header still
            // produces bytes, and parse reads those values back unchanged.
            out.writeInt32(1, platform);
            out.writeString(2, version);
            out.writeString(3, deviceId);
            out.writeString(4, channel);
            out.writeString(5, network);
        }

        /**
         * Reads fields until readTag returns 0, which happens at end of input or at the limit the
         * caller pushed; unknown fields are skipped, and absent ones keep their defaults.
         */
        static Header parse(CodedInputStream in) throws IOException {
            Header h = new Header();
            int tag;
            while ((tag = in.readTag()) != 0) {
                switch (tag >>> 3) {
                    case 1: h.platform = in.readInt32(); break;
                    case 2: h.version = in.readString(); break;
                    case 3: h.deviceId = in.readString(); break;
                    case 4: h.channel = in.readString(); break;
                    case 5: h.network = in.readString(); break;
                    default: in.skipField(tag);
                }
            }
            return h;
        }

        /**
         * Each builder fills a single Header and build returns that same object, so setters called
         * after build still change it.
         */
        public static final class Builder {
            private final Header h = new Header();

            public Builder setPlatform(int v) { h.platform = v; return this; }
            /**
             * nn turns null into the empty string, so writeTo never meets a null string.
             */
            public Builder setVersion(String v) { h.version = nn(v); return this; }
            public Builder setDeviceId(String v) { h.deviceId = nn(v); return this; }
            public Builder setChannel(String v) { h.channel = nn(v); return this; }
            public Builder setNetwork(String v) { h.network = nn(v); return this; }
            public Header build() { return h; }
        }
    }

    public static final class PageView implements Writer {
        private String pageName = "";
        private int pageIndex;
        private long pageStart, pageEnd, pageDuration;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getPageName() { return pageName; }
        public int getPageIndex() { return pageIndex; }
        public long getPageStart() { return pageStart; }
        public long getPageEnd() { return pageEnd; }
        public long getPageDuration() { return pageDuration; }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // The field numbers here must match the cases in parse below; changing one without the
            // other misreads stored events.
            out.writeString(1, pageName);
            out.writeInt32(2, pageIndex);
            out.writeInt64(3, pageStart);
            out.writeInt64(4, pageEnd);
            out.writeInt64(5, pageDuration);
        }

        static PageView parse(CodedInputStream in) throws IOException {
            PageView p = new PageView();
            int tag;
            while ((tag = in.readTag()) != 0) {
                switch (tag >>> 3) {
                    case 1: p.pageName = in.readString(); break;
                    case 2: p.pageIndex = in.readInt32(); break;
                    case 3: p.pageStart = in.readInt64(); break;
                    case 4: p.pageEnd = in.readInt64(); break;
                    case 5: p.pageDuration = in.readInt64(); break;
                    default: in.skipField(tag);
                }
            }
            return p;
        }

        public static final class Builder {
            private final PageView p = new PageView();

            public Builder setPageName(String v) { p.pageName = nn(v); return this; }
            public Builder setPageIndex(int v) { p.pageIndex = v; return this; }
            public Builder setPageStart(long v) { p.pageStart = v; return this; }
            public Builder setPageEnd(long v) { p.pageEnd = v; return this; }
            public Builder setPageDuration(long v) { p.pageDuration = v; return this; }
            public PageView build() { return p; }
        }
    }

    public static final class Exposure implements Writer {
        /**
         * getContentsList returns this list itself, so changes made through it show up in the next
         * writeTo.
         */
        private final List<Content> contents = new ArrayList<>();

        public static Builder newBuilder() {
            return new Builder();
        }

        public List<Content> getContentsList() {
            return contents;
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // A repeated field: each Content is written as its own length-delimited field 1, in
            // list order, and an empty list writes nothing.
            for (Content c : contents) {
                writeMessage(out, 1, c);
            }
        }

        static Exposure parse(CodedInputStream in) throws IOException {
            Exposure e = new Exposure();
            int tag;
            while ((tag = in.readTag()) != 0) {
                if (tag >>> 3 == 1) {
                    // The limit keeps Content.parse within this one entry, because Content.parse
                    // stops only when readTag returns 0.
                    int limit = in.pushLimit(in.readRawVarint32());
                    e.contents.add(Content.parse(in));
                    in.popLimit(limit);
                } else {
                    in.skipField(tag);
                }
            }
            return e;
        }

        public static final class Builder {
            private final Exposure e = new Exposure();

            public Builder addContents(Content c) { e.contents.add(c); return this; }
            public Builder addAllContents(List<Content> list) { e.contents.addAll(list); return this; }
            public Exposure build() { return e; }
        }

        public static final class Content implements Writer {
            private String contentId = "";
            /**
             * Because params is a HashMap, entries are written in hash order, not in the order
             * they were put.
             */
            private final Map<String, String> params = new HashMap<>();

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getContentId() { return contentId; }
            public Map<String, String> getParams() { return params; }

            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                out.writeString(1, contentId);
                writeMap(out, 2, params);
            }

            static Content parse(CodedInputStream in) throws IOException {
                Content c = new Content();
                int tag;
                while ((tag = in.readTag()) != 0) {
                    // Field 2 occurs once per map entry, so each occurrence adds one pair.
                    if (tag >>> 3 == 1) c.contentId = in.readString();
                    else if (tag >>> 3 == 2) readMapEntry(in, c.params);
                    else in.skipField(tag);
                }
                return c;
            }

            public static final class Builder {
                private final Content c = new Content();

                public Builder setContentId(String v) { c.contentId = nn(v); return this; }
                /**
                 * Clears the params, then copies the given map in; null leaves them empty, and
                 * later changes to the caller's map do not reach the Content.
                 */
                public Builder setParams(Map<String, String> v) { c.params.clear(); if (v != null) c.params.putAll(v); return this; }
                public Content build() { return c; }
            }
        }
    }

    public static final class Event implements Writer {
        private long timestamp, duration, createTime;
        private boolean debug;
        private String businessId = "", session = "", eventId = "", appId = "";
        private int priority, category, eventCategory;
        private final Map<String, String> extras = new HashMap<>();
        /**
         * Nested messages start as empty instances, so their getters return an object and writeTo
         * emits all three, unless setExposure or setPageView stored null.
         */
        private Header header = new Header();
        private Exposure exposure = new Exposure();
        private PageView pageView = new PageView();

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Null input is rejected with the same exception type as malformed bytes.
         */
        public static Event parseFrom(byte[] data) throws InvalidProtocolBufferException {
            if (data == null) {
                throw new InvalidProtocolBufferException("no data");
            }
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                Event e = new Event();
                int tag;
                while ((tag = in.readTag()) != 0) {
                    int field = tag >>> 3;
                    // Fields 13 to 15 are nested messages, so the length prefix becomes a limit
                    // and the nested parser stops at the message's end. For field 13 with wire
                    // type 2, the tag is 13 << 3 | 2 = 106, and 106 >>> 3 gives back 13.
                    if (field >= 13 && field <= 15) {
                        int limit = in.pushLimit(in.readRawVarint32());
                        if (field == 13) e.header = Header.parse(in);
                        else if (field == 14) e.exposure = Exposure.parse(in);
                        else e.pageView = PageView.parse(in);
                        in.popLimit(limit);
                        continue;
                    }
                    switch (field) {
                        case 1: e.timestamp = in.readInt64(); break;
                        case 2: e.duration = in.readInt64(); break;
                        case 3: e.debug = in.readBool(); break;
                        case 4: e.createTime = in.readInt64(); break;
                        case 5: e.businessId = in.readString(); break;
                        case 6: e.priority = in.readInt32(); break;
                        // Each map entry arrives as its own field 7, so this case runs once per
                        // pair.
                        case 7: readMapEntry(in, e.extras); break;
                        case 8: e.session = in.readString(); break;
                        case 9: e.eventId = in.readString(); break;
                        case 10: e.appId = in.readString(); break;
                        // Kept as the raw number: getEventCategory maps it, so an unknown value
                        // reads as OTHER but is written back unchanged.
                        case 11: e.eventCategory = in.readEnum(); break;
                        case 12: e.category = in.readInt32(); break;
                        default: in.skipField(tag);
                    }
                }
                return e;
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
        }

        /**
         * Bytes from here parse back through parseFrom to the same field values.
         */
        public byte[] toByteArray() {
            return bytes(this);
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // Fields are written in number order 1 to 15, while parseFrom accepts them in any
            // order.
            out.writeInt64(1, timestamp);
            out.writeInt64(2, duration);
            out.writeBool(3, debug);
            out.writeInt64(4, createTime);
            out.writeString(5, businessId);
            out.writeInt32(6, priority);
            writeMap(out, 7, extras);
            out.writeString(8, session);
            out.writeString(9, eventId);
            out.writeString(10, appId);
            out.writeEnum(11, eventCategory);
            out.writeInt32(12, category);
            writeMessage(out, 13, header);
            writeMessage(out, 14, exposure);
            writeMessage(out, 15, pageView);
        }

        public long getTimestamp() { return timestamp; }
        public long getDuration() { return duration; }
        public boolean getDebug() { return debug; }
        public long getCreateTime() { return createTime; }
        public String getBusinessId() { return businessId; }
        public int getPriority() { return priority; }
        public Map<String, String> getExtras() { return extras; }
        public String getSession() { return session; }
        public String getEventId() { return eventId; }
        public String getAppId() { return appId; }
        public EventCategory getEventCategory() { return EventCategory.forNumber(eventCategory); }
        public int getCategory() { return category; }
        public Header getHeader() { return header; }
        public Exposure getExposure() { return exposure; }
        public PageView getPageView() { return pageView; }

        public static final class Builder {
            private final Event e = new Event();

            public Builder setTimestamp(long v) { e.timestamp = v; return this; }
            public Builder setDuration(long v) { e.duration = v; return this; }
            public Builder setDebug(boolean v) { e.debug = v; return this; }
            public Builder setCreateTime(long v) { e.createTime = v; return this; }
            public Builder setBusinessId(String v) { e.businessId = nn(v); return this; }
            public Builder setPriority(int v) { e.priority = v; return this; }
            /**
             * Clears the extras, then copies the given map in; null leaves extras empty.
             */
            public Builder setExtras(Map<String, String> v) { e.extras.clear(); if (v != null) e.extras.putAll(v); return this; }
            public Builder setSession(String v) { e.session = nn(v); return this; }
            public Builder setEventId(String v) { e.eventId = nn(v); return this; }
            public Builder setAppId(String v) { e.appId = nn(v); return this; }
            /**
             * Only the enum's number is stored.
             */
            public Builder setEventCategory(EventCategory v) { e.eventCategory = v.getNumber(); return this; }
            public Builder setCategory(int v) { e.category = v; return this; }
            /**
             * Takes a builder and builds it here, unlike setExposure and setPageView, which store
             * the given object itself.
             */
            public Builder setHeader(Header.Builder v) { e.header = v.build(); return this; }
            public Builder setExposure(Exposure v) { e.exposure = v; return this; }
            public Builder setPageView(PageView v) { e.pageView = v; return this; }
            public Event build() { return e; }
        }
    }

    /**
     * The null-to-empty mapping used by every string setter in these builders.
     */
    public static String nn(String s) {
        return s == null ? "" : s;
    }
}
