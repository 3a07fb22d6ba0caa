/*
 * Declares the Retrofit service that fetches module metadata as form-encoded POSTs, either for one
 * module or as a list for a whole pool. Both parameter maps start with the same five fixed zero
 * fields. They then add the environment, system version, density scale and architecture. These
 * values come from the provider's status manager and from ModStorage, so that manager must be set
 * before any params object is built.
 */
package com.bilibili.lib.mod;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 资源的 Info 信息接口
 */

@BaseUrl("https://app.example")
public interface ModApiService {

    /**
     * Returns "2" when the status manager reports enabled and "1" otherwise; getManager fails
     * through Validate if no manager has been set yet.
     */
    static String getEnv() {
        return ModResourceProvider.getManager().isEnabled() ? "2" : "1";
    }

    /**
     * The architecture string is read from the manager's policy object on every call, not cached.
     */
    static String getArch() {
        return ModResourceProvider.getManager().getPolicy().get();
    }

    /**
     * 获取 app 模块信息列表
     *
     * @param params 请求参数
     */
    @POST("/x/resource/module/list")
    @FormUrlEncoded
    ApiCall<GeneralResponse<JSONArray>> fetchModList(@FieldMap ResourceModListParams params);

    /**
     * 获取指定 app 模块信息
     *
     * @param params 请求参数
     */
    @POST("/x/resource/module")
    @FormUrlEncoded
    ApiCall<GeneralResponse<JSONObject>> fetchMod(@FieldMap ResourceModParams params);

    /**
     * 资源模块接口的请求参数
     */
    class ResourceParams extends ParamsMap {
        /**
         * Capacity 5 fits the five fixed pairs only; subclasses add six or more further pairs, so
         * the map grows beyond it.
         */
        private ResourceParams() {
            super(5);
            putPairs("parm1", "0", "parm2", "0", "parm3", "0", "parm4", "0", "parm5", "0");
        }
    }

    /**
     * 获取 module 接口的请求参数
     */
    class ResourceModParams extends ResourceParams {
        ResourceModParams(String resourcePoolName, String resourceName, int version) {
            super();
            putPairs(
                    "env", getEnv(),
                    "resource_pool_name", resourcePoolName,
                    "resource_name", resourceName,
                    "sysver", String.valueOf(ModStorage.getSdkVersionCode()),
                    "scale", String.valueOf(ModStorage.getDensityLevel()),
                    "arch", getArch()
            );
            // A version of zero or below leaves out the "ver" field entirely; for example, version
            // 3 sends ver=3, while version 0 sends no version.
            if (version > 0) {
                putPairs("ver", version + "");
            }
        }
    }
    /**
     * 获取 module/list 接口的请求参数
     */
    class ResourceModListParams extends ResourceParams {
        /**
         * Unlike the single-module params, this sends no "ver" field; version information travels
         * only in the preformatted verList string.
         */
        ResourceModListParams(String verList, String resourcePoolName) {
            super();
            putPairs(
                    "env", getEnv(),
                    "verlist", verList,
                    "resource_pool_name", resourcePoolName,
                    "sysver", String.valueOf(ModStorage.getSdkVersionCode()),
                    "scale", String.valueOf(ModStorage.getDensityLevel()),
                    "arch", getArch()
            );
        }
    }
}
