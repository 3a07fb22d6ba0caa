package app.common;

import android.content.Context;

import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.biz.ClickEvent;
import com.bilibili.lib.neuron.model.biz.ExposureEvent;
import com.bilibili.lib.neuron.model.biz.PageViewEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 打点日志工具类，提供相关使用接口
 * 使用指南：
 * 1、在App初始化方法中执行init方法，传入context和代理实现
 * 2、根据需要进行点击、曝光或自定义事件打点，如：{@link NeuronLogger#logClick(boolean, String, Map)}
 */
public class NeuronLogger {

    /**
     * 初始化操作,传入相关代理
     * @param context 全局Application实例或者Context
     * @param delegate 自定义的代理类
     */
    public static void init(Context context, NeuronManager2.NeuronDelegate delegate) {
        // The runtime must be set up first, because EventSplitter, HttpPoster and PostDecider read
        // their config from NeuronManager2 when they are built.
        NeuronManager2.initialize(delegate);
        NeuronManager manager = NeuronManager.getInstance();
        // Must happen before the first event, since the dispatcher keeps the context it was
        // created with.
        manager.setContext(context);
        // Test mode turns on only when getMid() returns exactly "test". In test mode, packages
        // carry one event each and go over plain http.
        manager.setEnvironment(delegate.getMid());
    }

    /**
     * 上报点击事件
     * @param urgent    是否即时上报
     * @param eventId   业务事件ID
     * @param values    事件附带的所有参数
     */
    public static void logClick(boolean urgent, String eventId, Map<String, String> values) {
        logEvent(new ClickEvent(urgent, eventId, values, 1));
    }

    /**
     * 上报页面访问事件
     * @param urgent    是否即时提交
     * @param values    页面附带的其他参数
     */
    public static void logPageView(boolean urgent,
                                   String pageId, String fromId, int fromType,
                                   long forJump, Map<String, String> values,
                                   long pageDuration, long framePageExit) {
        logEvent(new PageViewEvent(urgent, pageId, fromId, fromType, forJump, values, 1, pageDuration, framePageExit));
    }

    /**
     * 上报曝光事件
     * @param urgent    是否立即上报
     * @param values    上报事件的附加参数
     */
    public static void logExposure(boolean urgent, String bizType, Map<String, String> values) {
        // Exposure events logged here always start with a new, empty content list.
        logEvent(new ExposureEvent(urgent, bizType, new ArrayList<>(), values, 1));
    }

    /**
     * 提供给业务方进行自定义事件上报
     * @param urgent    是否即时上报
     * @param type  事件类型
     * @param category  事件分类
     * @param values    事件附加参数
     */
    public static void logGenericEvent(boolean urgent, int type, String category, Map<String, String> values) {
        logEvent(new NeuronEvent(urgent, type, category, values, 1));
    }

    /**
     * 提供给业务自定义日志实体进行上报
     * @param event
     */
    public static void logEvent(NeuronEvent event) {
        // Every log method ends here. Logging before init creates the dispatcher with a null
        // context.
        NeuronManager.getInstance()
                .dispatchEvent(event);
    }
}
