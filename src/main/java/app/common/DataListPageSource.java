package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;

import java.util.List;

import app.common.bwh;

public class DataListPageSource extends BasePageProvider<InvokerDataListParam> {
    public DataListPageSource(InvokerDataListParam param) {
        super(param);
    }

    /**
     * Pages come only from FragmentPageCache under param.dataKey. A null param or empty key yields
     * null, not an empty list.
     */
    @Override
    public List<BBQPageBean> getVideos() {
        if (param == null || TextUtils.isEmpty(param.dataKey))
            return null;
        return FragmentPageCache.getInstance().getPages(param.dataKey);
    }

    @Override
    bwh<List<BBQPageBean>> createLoadObservable() {
        return bwh.a();
    }

    @Override
    bwh<List<BBQPageBean>> createRefreshObservable() {
        return bwh.a();
    }
}
