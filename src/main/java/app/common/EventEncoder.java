/*
 * Turns a single NeuronEvent into serialized protobuf bytes. toProto copies the common fields,
 * adds a device header built from the event's PublicHeader and an app header built from
 * NeuronManager2's material, and then appendEventBody adds the one body that matches the event's
 * runtime class. ProtobufEncoder calls encode once per event and wraps each result in a chunk.
 */
package app.common;

import com.bilibili.infoc.protobuf.InfocProto;
import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.biz.ClickEvent;
import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.neuron.model.biz.ExposureEvent;
import com.bilibili.lib.neuron.model.biz.PageViewEvent;
import com.bilibili.lib.neuron.model.material.AppMaterial;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个事件编码器，用于将单个事件编码成ProtoBuffer格式的byte
 */
public class EventEncoder {
    public byte[] encode(NeuronEvent event) {
        return toProto(event)
                .toByteArray();
    }

    /**
     * 将日志转化为Proto日志对象，包含事件类型、header、事件数据、额外数据等
     * @param event 事件日志对象
     * @return 返回Protobuffer格式的日志对象
     */
    private InfocProto.Event toProto(NeuronEvent event) {
        InfocProto.Event.Builder builder = InfocProto.Event.newBuilder();
        // Send time is stamped here, when the event is encoded, while createTime comes from the
        // event itself. Protobuf-java builders throw NullPointerException when a setter gets null,
        // so a null field aborts encoding, and ProtobufEncoder turns that into error 3001.
        builder.setEventId(event.eventId)
            .setAppInfo(buildMaterialHeader())
            .setHeader(buildHeader(event))
            .setLogId(event.header.logId)
            .setCreateTime(event.createTime)
            .setBusinessId(event.businessId)
            .setPriority(event.getPriority())
            .setTimestamp(event.getTimestamp())
            .setDuration(event.getDuration())
            .setSendTime(System.currentTimeMillis())
            .setType(event.getType())
            .setCategory(event.getCategory());
        appendEventBody(builder, event);
        builder.setExtras(event.extras);
        return builder.build();
    }

    /**
     * 构建Header Proto对象
     * @param event 事件对象
     * @return 返回protobuf对象
     */
    private InfocProto.Header buildHeader(NeuronEvent event) {
        PublicHeader header = event.header;
        InfocProto.Header.Builder builder = InfocProto.Header.newBuilder();
        // versionCode is converted with String.valueOf because the header field takes text; the
        // other fields pass through unchanged.
        builder.setUserId(header.userId)
            .setDeviceId(header.deviceId)
            .setVersionCode(String.valueOf(header.versionCode))
            .setChannel(header.channel)
            .setPlatform(header.platform)
            .setModel(header.model);
        return builder.build();
    }

    /**
     * 根据事件类型,转化为不同的事件实体
     * @param builder proto builder
     * @param event 事件对象
     */
    private void appendEventBody(InfocProto.Event.Builder builder, NeuronEvent event) {
        // Click, exposure and page-view events each fill their own body. Any other event, such as
        // a plain NeuronEvent from logGenericEvent, gets no body and carries only the common
        // fields and extras.
        if (event instanceof ClickEvent) {
            ClickEvent evt = (ClickEvent) event;
            builder.setClick(buildClick(evt));
        } else if (event instanceof ExposureEvent) {
            ExposureEvent evt = (ExposureEvent) event;
            builder.setExposure(buildExposure(evt));
        } else if (event instanceof PageViewEvent) {
            PageViewEvent evt = (PageViewEvent) event;
            builder.setPageView(buildPageView(evt));
        }
    }

    private InfocProto.PageView buildPageView(PageViewEvent event) {
        return InfocProto.PageView.newBuilder()
                .setPageName(event.getPageName())
                .setPageIndex(event.getPageIndex())
                .setPageStart(event.getPageStart())
                .setPageEnd(event.getPageEnd())
                .setPageDuration(event.getPageDuration())
                .build();
    }

    private InfocProto.Exposure buildExposure(ExposureEvent event) {
        InfocProto.Exposure.Builder builder = InfocProto.Exposure.newBuilder();
        List<InfocProto.Exposure.Content> tempList = new ArrayList<>();
        // Each exposed item becomes one Content with its id and params, in the event's list order;
        // an empty list, as logExposure passes, yields an exposure with no contents.
        for (ExposureContent content : event.getContents()) {
            tempList.add(InfocProto.Exposure.Content.newBuilder()
                    .setContentId(content.getContentId())
                    .setParams(content.getParams())
                    .build());
        }
        builder.addAllContents(tempList);
        return builder.build();
    }

    private InfocProto.Click buildClick(ClickEvent event) {
        // Returns an empty Click message: nothing is copied from the event, so a click's data
        // travels only in the common fields and extras.
        return InfocProto.Click.newBuilder()
                .build();
    }

    /**
     * 构造Material Proto对象
     * @return 返回Material 的 Protobuffer类型的对象
     */
    private InfocProto.AppInfo buildMaterialHeader() {
        // App metadata is read from NeuronManager2 on every call, so each event carries the
        // material that is current when it is encoded.
        AppMaterial material =
                NeuronManager2.getInstance().getMaterial();
        return InfocProto.AppInfo.newBuilder()
                .setAppId(material.appId)
                .setPlatform(material.platform)
                .setAbi(material.abi)
                .setChannel(material.channel)
                .setBrand(material.brand)
                .setOsVersion(material.osVersion)
                .setModel(material.model)
                .setDeviceId(material.deviceId)
                .setNetwork(material.network)
                .build();
    }
}
