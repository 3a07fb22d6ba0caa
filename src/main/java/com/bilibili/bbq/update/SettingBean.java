/*
 * Maps the JSON response's "update" key onto an Update object.
 */
package com.bilibili.bbq.update;

import com.alibaba.fastjson.annotation.JSONField;

public class SettingBean {

    @JSONField(name = "update")
    public Update update;

}
