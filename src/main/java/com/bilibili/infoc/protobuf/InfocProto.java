/*
 * Encodes neuron events as protobuf bytes by hand. Each message type holds its fields with
 * empty-string and zero defaults, and its writeTo puts them on a CodedOutputStream under fixed
 * field numbers. AppInfo, Header, Click, Exposure and PageView nest inside Event through
 * writeMessage, and string maps go through writeMap. Builders fill one instance in place and hand
 * that same instance out from build. The field numbers are the contract with the decoder of the
 * bytes, so renumbering a field or changing its wire type breaks decoding, while reordering the
 * writeTo lines does not.
 */
package com.bilibili.infoc.protobuf;

import com.bilibili.lib.neuron.internal.storage.InfoRawProto.Writer;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bilibili.lib.neuron.internal.storage.InfoRawProto.bytes;
import static com.bilibili.lib.neuron.internal.storage.InfoRawProto.nn;
import static com.bilibili.lib.neuron.internal.storage.InfoRawProto.writeMap;
import static com.bilibili.lib.neuron.internal.storage.InfoRawProto.writeMessage;

/**
 * The posted form of neuron events, in protobuf wire format: the messages and builder members
 * EventEncoder uses, on the wire helpers of the stored form (InfoRawProto). Event field 1 is the
 * event id, field 2 the business id, field 6 the type.
 */
public final class InfocProto {
    private InfocProto() {
    }

    /**
     * An event record whose string fields start as "" and whose numeric fields start at zero, so
     * an unset field still encodes as an empty or zero value.
     */
    public static final class Event implements Writer {
        private String eventId = "", logId = "", businessId = "";
        private AppInfo appInfo;
        private Header header;
        private long createTime, timestamp, duration, sendTime;
        private int priority, type, category;
        private Click click;
        private Exposure exposure;
        private PageView pageView;
        /**
         * Owned by the Event and never replaced; setExtras copies into it, so later changes to the
         * caller's map do not reach the event.
         */
        private final Map<String, String> extras = new HashMap<>();

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Serializes through the shared bytes helper, which receives this Event as the Writer
         * whose writeTo produces the content.
         */
        public byte[] toByteArray() {
            return bytes(this);
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // CodedOutputStream writes each of these fields unconditionally, so empty strings and
            // zero numbers are sent explicitly rather than skipped as generated proto3 code would;
            // a string tag for field 1 is (1 << 3) | 2 = 10, followed by the length and the UTF-8
            // bytes.
            out.writeString(1, eventId);
            out.writeString(2, businessId);
            out.writeString(3, logId);
            writeMessage(out, 4, appInfo);
            writeMessage(out, 5, header);
            // Field 6 is an int32 varint with tag (6 << 3) | 0 = 48, so type 3 encodes as the two
            // bytes 48 and 3; a negative value is sign-extended to ten bytes.
            out.writeInt32(6, type);
            out.writeInt32(7, category);
            out.writeInt32(8, priority);
            out.writeInt64(9, createTime);
            out.writeInt64(10, timestamp);
            out.writeInt64(11, duration);
            out.writeInt64(12, sendTime);
            writeMessage(out, 13, click);
            writeMessage(out, 14, exposure);
            writeMessage(out, 15, pageView);
            writeMap(out, 16, extras);
        }

        public static final class Builder {
            /**
             * Each builder owns exactly one Event; setters mutate it and build returns it, not a
             * copy, so setters called after build still change the built event.
             */
            private final Event e = new Event();

            /**
             * String setters store nn(v) rather than v itself; the order of setters here does not
             * affect the wire order, which writeTo alone fixes.
             */
            public Builder setEventId(String v) { e.eventId = nn(v); return this; }
            public Builder setAppInfo(AppInfo v) { e.appInfo = v; return this; }
            public Builder setHeader(Header v) { e.header = v; return this; }
            public Builder setLogId(String v) { e.logId = nn(v); return this; }
            public Builder setCreateTime(long v) { e.createTime = v; return this; }
            public Builder setBusinessId(String v) { e.businessId = nn(v); return this; }
            public Builder setPriority(int v) { e.priority = v; return this; }
            public Builder setTimestamp(long v) { e.timestamp = v; return this; }
            public Builder setDuration(long v) { e.duration = v; return this; }
            public Builder setSendTime(long v) { e.sendTime = v; return this; }
            public Builder setType(int v) { e.type = v; return this; }
            public Builder setCategory(int v) { e.category = v; return this; }
            public Builder setClick(Click v) { e.click = v; return this; }
            public Builder setExposure(Exposure v) { e.exposure = v; return this; }
            public Builder setPageView(PageView v) { e.pageView = v; return this; }
            /**
             * Clears before copying, so a second call replaces rather than merges; null leaves
             * extras empty.
             */
            public Builder setExtras(Map<String, String> v) { e.extras.clear(); if (v != null) e.extras.putAll(v); return this; }
            public Event build() { return e; }
        }
    }

    /**
     * The device and user header, written as field 5 of Event; platform is its only numeric field
     * and sits at field 5, between the strings.
     */
    public static final class Header implements Writer {
        private String userId = "", deviceId = "", versionCode = "", channel = "", model = "";
        private int platform;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            out.writeString(1, userId);
            out.writeString(2, deviceId);
            out.writeString(3, versionCode);
            out.writeString(4, channel);
            out.writeInt32(5, platform);
            out.writeString(6, model);
        }

        public static final class Builder {
            private final Header h = new Header();

            public Builder setUserId(String v) { h.userId = nn(v); return this; }
            public Builder setDeviceId(String v) { h.deviceId = nn(v); return this; }
            public Builder setVersionCode(String v) { h.versionCode = nn(v); return this; }
            public Builder setChannel(String v) { h.channel = nn(v); return this; }
            public Builder setPlatform(int v) { h.platform = v; return this; }
            public Builder setModel(String v) { h.model = nn(v); return this; }
            public Header build() { return h; }
        }
    }

    /**
     * App and device facts, written as field 4 of Event; field 2 is the platform int32 and every
     * other field is a string.
     */
    public static final class AppInfo implements Writer {
        private String appId = "", abi = "", channel = "", brand = "", osVersion = "", model = "", deviceId = "", network = "";
        private int platform;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            out.writeString(1, appId);
            out.writeInt32(2, platform);
            out.writeString(3, abi);
            out.writeString(4, channel);
            out.writeString(5, brand);
            out.writeString(6, osVersion);
            out.writeString(7, model);
            out.writeString(8, deviceId);
            out.writeString(9, network);
        }

        public static final class Builder {
            private final AppInfo a = new AppInfo();

            public Builder setAppId(String v) { a.appId = nn(v); return this; }
            public Builder setPlatform(int v) { a.platform = v; return this; }
            public Builder setAbi(String v) { a.abi = nn(v); return this; }
            public Builder setChannel(String v) { a.channel = nn(v); return this; }
            public Builder setBrand(String v) { a.brand = nn(v); return this; }
            public Builder setOsVersion(String v) { a.osVersion = nn(v); return this; }
            public Builder setModel(String v) { a.model = nn(v); return this; }
            public Builder setDeviceId(String v) { a.deviceId = nn(v); return this; }
            public Builder setNetwork(String v) { a.network = nn(v); return this; }
            public AppInfo build() { return a; }
        }
    }

    /**
     * Page-view timing, written as field 15 of Event: the name, the index, then three int64 values
     * for start, end and duration, stored as given and not checked against each other.
     */
    public static final class PageView implements Writer {
        private String pageName = "";
        private int pageIndex;
        private long pageStart, pageEnd, pageDuration;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            out.writeString(1, pageName);
            out.writeInt32(2, pageIndex);
            out.writeInt64(3, pageStart);
            out.writeInt64(4, pageEnd);
            out.writeInt64(5, pageDuration);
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

    /**
     * Carries no fields and its writeTo writes nothing, so its encoded content is zero bytes; each
     * build returns a new instance.
     */
    public static final class Click implements Writer {
        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public void writeTo(CodedOutputStream out) {
        }

        public static final class Builder {
            public Click build() { return new Click(); }
        }
    }

    public static final class Exposure implements Writer {
        private final List<Content> contents = new ArrayList<>();

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            // Each Content becomes a separate field-1 entry in list order, which is the protobuf
            // form of a repeated message; an empty list writes nothing.
            for (Content c : contents) {
                writeMessage(out, 1, c);
            }
        }

        public static final class Builder {
            private final Exposure e = new Exposure();

            /**
             * Appends rather than replaces, so two calls accumulate; ArrayList.addAll throws
             * NullPointerException on a null list.
             */
            public Builder addAllContents(List<Content> list) { e.contents.addAll(list); return this; }
            public Exposure build() { return e; }
        }

        /**
         * One exposed item: its id as field 1 and its string parameters as a map at field 2.
         */
        public static final class Content implements Writer {
            private String contentId = "";
            private final Map<String, String> params = new HashMap<>();

            public static Builder newBuilder() {
                return new Builder();
            }

            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                out.writeString(1, contentId);
                writeMap(out, 2, params);
            }

            public static final class Builder {
                private final Content c = new Content();

                public Builder setContentId(String v) { c.contentId = nn(v); return this; }
                /**
                 * Follows the same clear-then-copy rule as Event.setExtras: the latest call wins,
                 * and null leaves the params empty.
                 */
                public Builder setParams(Map<String, String> v) { c.params.clear(); if (v != null) c.params.putAll(v); return this; }
                public Content build() { return c; }
            }
        }
    }
}
