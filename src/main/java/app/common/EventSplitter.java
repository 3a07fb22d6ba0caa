/*
 * Cuts an event list into packages of at most batchSize events and gives each the realtime or
 * non-realtime upload URL. In test mode every package holds one event and plain http is used.
 */
package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行每N条日志拆分成一个网络包
 */
final class EventSplitter {
    private final int batchSize;
    private final boolean https;

    public EventSplitter() {
        //测试环境下，每个网络包只包含一条事件
        boolean testMode = NeuronManager.getInstance()
                .isTestMode();
        NeuronConfig config = NeuronManager2.getInstance()
                .getConfig();
        //每包拆分多少条
        batchSize = testMode ? 1 : config.batchSize;
        //是否启动https
        https = config.useHttps && !testMode;
    }

    /**
     * Example with batchSize 30: 65 events give packages of 30, 30 and 5, in input order. An empty
     * input gives no packages, which HttpPoster reports as -3.
     */
    public List<EventPackage> split(boolean urgent, List<NeuronEvent> events) {
        List<EventPackage> packages = new ArrayList<>();
        List<NeuronEvent> list = new ArrayList<>();
        for (NeuronEvent evt : events) {
            if (list.size() < batchSize) {
                list.add(evt);
            } else {
                EventPackage pkg = buildPackage(urgent, list);
                //加入待发送队列
                packages.add(pkg);
                list = new ArrayList<>();
                //新的事件加入新列表
                list.add(evt);
            }
        }
        // Flushes the final partial batch, which the loop never emits itself.
        if (list.size() > 0) {
            packages.add(buildPackage(urgent, list));
        }

        return packages;
    }

    private EventPackage buildPackage(boolean urgent, List<NeuronEvent> list) {
        String url = buildUrl(urgent);
        return new EventPackage(url, list);
    }

    private String buildUrl(boolean urgent) {
        // urgent selects the realtime path and otherwise the unrealtime one; the host and query
        // are the same either way.
        return https ? "https://" + (urgent ? "events.example/log/pbmobile/realtime?android" : "events.example/log/pbmobile/unrealtime?android")
                : "http://" + (urgent ? "events.example/log/pbmobile/realtime?android" : "events.example/log/pbmobile/unrealtime?android");
    }
}
