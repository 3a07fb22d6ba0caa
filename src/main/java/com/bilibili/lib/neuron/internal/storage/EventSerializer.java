/*
 * Converts events to and from protobuf Event bytes for the database. On write, the Java class
 * picks the encoder: page views and exposures attach their own sub-message to the common fields
 * built by toProtoBuilder, while clicks and all other events carry only the common fields. On
 * read, the stored event category decides which type is rebuilt, not the original class. Fields
 * outside the constructors (priority, session, duration and timestamp) are set afterwards. Bytes
 * that protobuf cannot parse yield null.
 */
package com.bilibili.lib.neuron.internal.storage;

import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.biz.ClickEvent;
import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.neuron.model.biz.ExposureEvent;
import com.bilibili.lib.neuron.model.biz.PageViewEvent;
import com.bilibili.lib.neuron.model.material.PublicHeader;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class EventSerializer {

    public static byte[] serialize(NeuronEvent event) {
        if (event instanceof PageViewEvent) {
            return serializePageView((PageViewEvent) event);
        } else if (event instanceof ExposureEvent) {
            return serializeExposure((ExposureEvent) event);
        } else if (event instanceof ClickEvent) {
            // ClickEvent is encoded like a base event; deserialize turns a CLICK category back
            // into a ClickEvent with the same common fields.
            return toBytes((ClickEvent) event);
        }
        return toBytes(event);
    }

    public static NeuronEvent deserialize(byte[] bytes) {
        try {
            InfoRawProto.Event bean = InfoRawProto.Event.parseFrom(bytes);
            InfoRawProto.Header bytePublicHeader = bean.getHeader();
            // The version travels as a string in the header and is parsed back to an int, so a
            // versionCode of 6000 is written as "6000" and read back as 6000.
            PublicHeader header = new PublicHeader(bean.getAppId(), bytePublicHeader.getPlatform()
                    , Integer.parseInt(bytePublicHeader.getVersion()), bytePublicHeader.getDeviceId()
                    , bytePublicHeader.getChannel(), bytePublicHeader.getNetwork());
            NeuronEvent event;
            // The category number was taken from getType() on write, so an event comes back as the
            // class matching its type rather than the class it was serialized from.
            switch (bean.getEventCategory()) {
                case CLICK:
                    event = new ClickEvent(bean.getDebug(), bean.getBusinessId(), bean.getEventId(),
                            bean.getExtras(), bean.getCreateTime(), bean.getEventCategory().getNumber(), header, bean.getCategory());
                    break;
                case EXPOSURE:
                    event = toExposureEvent(bean, header);
                    break;
                case PAGEVIEW:
                    event = toPageViewEvent(bean, header);
                    break;
                // Categories other than click, exposure and page view come back as a plain
                // NeuronEvent.
                default:
                    event = new NeuronEvent(bean.getDebug(), bean.getBusinessId(), bean.getEventId(),
                            bean.getExtras(), bean.getCreateTime(), bean.getEventCategory().getNumber(), header, bean.getCategory());
                    break;
            }
            // These four fields are not constructor arguments, so they are copied from the message
            // once the object exists. The priority restored here is the one raised by failed
            // sends.
            event.setPriority(bean.getPriority());
            event.setSession(bean.getSession());
            event.setDuration(bean.getDuration());
            event.setTimestamp(bean.getTimestamp());
            return event;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the fields shared by every event type; the type-specific encoders add their
     * sub-message to this builder before building it.
     */
    private static InfoRawProto.Event.Builder toProtoBuilder(NeuronEvent data) {
        InfoRawProto.Event.Builder builder = InfoRawProto.Event.newBuilder();
        builder.setTimestamp(data.getTimestamp())
                .setDuration(data.getDuration())
                .setDebug(data.debug)
                .setCreateTime(data.createTime)
                .setBusinessId(data.businessId)
                .setPriority(data.getPriority())
                .setExtras(data.extras)
                .setSession(data.getSession())
                .setEventId(data.eventId)
                .setAppId(data.header.appId)
                .setHeader(InfoRawProto.Header.newBuilder()
                        .setDeviceId(data.header.deviceId)
                        .setChannel(data.header.channel)
                        .setNetwork(data.header.network)
                        .setVersion(String.valueOf(data.header.versionCode))
                        .setPlatform(data.header.platform));
        // forNumber maps the event's int type onto the proto enum that deserialize later switches
        // on.
        builder.setEventCategory(InfoRawProto.EventCategory.forNumber(data.getType()));
        builder.setCategory(data.getCategory());
        return builder;
    }

    private static byte[] toBytes(NeuronEvent data) {
        InfoRawProto.Event proto = toProtoBuilder(data).build();
        return proto.toByteArray();
    }

    private static byte[] serializeExposure(ExposureEvent data) {
        InfoRawProto.Exposure.Builder builder = InfoRawProto.Exposure.newBuilder();
        // Each exposed content becomes one repeated Content entry holding its id and params, kept
        // in list order.
        for (ExposureContent content : data.getContents()) {
            builder.addContents(InfoRawProto.Exposure.Content.newBuilder().setContentId(content.getContentId())
                    .setParams(content.getParams()).build());
        }
        InfoRawProto.Event.Builder build = toProtoBuilder(data).setExposure(builder.build());
        InfoRawProto.Event proto = build.build();
        return proto.toByteArray();
    }

    private static byte[] serializePageView(PageViewEvent data) {
        // Copies the five page fields into the PageView sub-message; toPageViewEvent reads the
        // same five fields back.
        InfoRawProto.PageView subProto = InfoRawProto.PageView.newBuilder()
                .setPageStart(data.getPageStart())
                .setPageName(data.getPageName())
                .setPageIndex(data.getPageIndex())
                .setPageEnd(data.getPageEnd())
                .setPageDuration(data.getPageDuration())
                .build();
        InfoRawProto.Event.Builder build = toProtoBuilder(data).setPageView(subProto);
        InfoRawProto.Event proto = build.build();
        return proto.toByteArray();
    }

    private static ExposureEvent toExposureEvent(InfoRawProto.Event bean, PublicHeader header) {
        InfoRawProto.Exposure contentsProto = bean.getExposure();
        List<ExposureContent> contents = new ArrayList<>();
        // Rebuilds the contents list in the order it was stored, mirroring serializeExposure.
        for (InfoRawProto.Exposure.Content sub : contentsProto.getContentsList()) {
            contents.add(new ExposureContent(sub.getContentId(), sub.getParams()));
        }
        return new ExposureEvent(bean.getDebug(), bean.getBusinessId(), bean.getEventId(),
                bean.getExtras(), bean.getCreateTime(), bean.getEventCategory().getNumber(), header, contents, bean.getCategory());
    }

    private static PageViewEvent toPageViewEvent(InfoRawProto.Event bean, PublicHeader header) {
        PageViewEvent event = new PageViewEvent(bean.getDebug(), bean.getBusinessId(), bean.getEventId(),
                bean.getExtras(), bean.getCreateTime(), bean.getEventCategory().getNumber(), header, bean.getCategory());
        InfoRawProto.PageView subProto = bean.getPageView();
        event.setPageStart(subProto.getPageStart());
        event.setPageName(subProto.getPageName());
        event.setPageIndex(subProto.getPageIndex());
        event.setPageEnd(subProto.getPageEnd());
        event.setPageDuration(subProto.getPageDuration());
        return event;
    }

}
