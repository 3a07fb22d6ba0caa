/*
 * Sends one tracking event that carries an API name and its error text, and catches any failure so
 * reporting never throws into the caller.
 */
package app.common;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

/**
 * 接口错误统计上报工具类
 */
public class ApiErrorReporter {

    /**
     * 上报接口统计错误
     * @param errorApi 接口名称
     * @param errorMsg 接口错误描述信息
     */
    public static void reportApiError(String errorApi,String errorMsg){
        try {
            new TrackEvent.Builder()
                    .setEventId("bbq.general.statisticalApiErrors.track")
                    .setType(EventType.EVENT_TYPE_TRACK)
                    .withArg5(errorApi)
                    .withArg6(errorMsg)
                    .build()
                    .send();
        }catch (Exception e){
            // A failure while building or sending only prints a stack trace, and the caller gets
            // no signal.
            e.printStackTrace();
        }
    }
}
