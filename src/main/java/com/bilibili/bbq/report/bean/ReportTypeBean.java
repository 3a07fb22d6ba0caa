/*
 * Holds the parsed report configuration: a list of report types, each with its integer reason
 * codes, and a list giving each reason_type its name.
 */
package com.bilibili.bbq.report.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ReportTypeBean {

    @Keep
    public static class ReportConfigBean {
        public int type;
        public List<Integer> reasons;
    }

    @Keep
    public static class ReasonConfigBean {
        @JSONField(name = "reason_type")
        public int type;
        public String name;
    }


    @JSONField(name = "report_config")
    public List<ReportConfigBean> reportList;

    @JSONField(name = "reason_config")
    public List<ReasonConfigBean> reasonList;
}
