/*
 * Queues the startup dialogs into DialogQueue once per process, in this order: a privacy-policy
 * and license-update group, the IMEI step, an interest-tag and quick-login group, then the
 * parental guide step. The first group's state comes from preferences and the license version. The
 * second group's state is fixed to the experiment index from NewUserGuidedDialogSwitcher. The
 * interest-tag group is queued only when InterestTagManager is selected, which is the case when
 * the IMEI preference is false.
 */
package com.bilibili.bbq.dialog

import android.app.Activity
import android.content.SharedPreferences
import android.text.TextUtils
import com.bilibili.base.AppContext
import app.common.BaseActivity
import app.common.DialogGroup
import app.common.DialogQueue
import app.common.ImeiPermissionStep
import app.common.InterestTagGuide
import app.common.InterestTagManager
import app.common.LicenseUpdateStep
import app.common.ParentalGuideStep
import app.common.PrivacyPolicyStep
import app.common.QuickLoginGuide
import app.common.StateProvider
import com.bilibili.bbq.utils.misc.GlobalConfigHelper
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

class StartupPermissionHelper {

    /**
     * A null activity leaves initialized false, so a later call with an activity still runs the
     * setup.
     */
    fun checkPermissions(activity: Activity?) {
        if (activity != null && !initialized) {
            initialized = true
            initPermissionChecks(activity)
        }
    }


    /**
     * 初始化权限检查弹窗
     *
     * 启动时权限提示流程：
     *  1. 用户协议 & 隐私协议
     *  2. 协议更新
     *  3. IMEI 取消设备ID
     *  4. 引导选择兴趣标签
     *  5. 快速登录引导
     *  6. 青少年模式引导
     */
    private fun initPermissionChecks(activity: Activity) {
        //依赖是否选择取消设备ID的记录初始化兴趣标签的选择状态
        InterestTagManager.setSelected(
            !PreferenceHelper.getPreferences(AppContext.getApplication()).getBoolean(
                "pref_permission_imei_key", false
            )
        )

        //首先弹出: 用户协议/隐私政策, 许可证更新
        DialogQueue.instance.addGroup(
            DialogGroup(
                object : StateProvider {
                    // 0: 未走过用户服务协议；1: 协议有更新；2: 协议无更新
                    override fun getState(): Int {
                        val context = AppContext.getApplication()
                        val preferences: SharedPreferences =
                            PreferenceHelper.getPreferences(context)
                        //判断IMEI弹窗权限
                        var shown = preferences.getBoolean("pref_permission_imei_key", false)
                        // Once the IMEI dialog has been seen, the user-service flag is written
                        // too, so both keys agree from then on.
                        if (shown) {
                            //IMEI弹窗过，同时记录用户服务协议标记
                            preferences.edit()
                                .putBoolean("pref_user_service_key", true)
                                .apply()
                        } else {
                            //判断是否走过用户服务协议
                            shown = preferences.getBoolean("pref_user_service_key", false)
                        }
                        val updated = isLicenseUpdated()
                        // For example, with IMEI seen and a stored license version differing from
                        // the current one, the state is 1; with neither flag set, it is 0 whatever
                        // the license says.
                        return if (shown) (if (updated) 1 else 2) else 0
                    }
                }, PrivacyPolicyStep(activity), LicenseUpdateStep(activity)
            )
        )

        //IMEI权限弹窗
        if (activity is BaseActivity) {
            // Only a BaseActivity gets the IMEI step.
            DialogQueue.instance.addDialog(ImeiPermissionStep(activity))
        }

        //兴趣标签 & 快速登录
        if (InterestTagManager.isSelected) {
            val switcher = NewUserGuidedDialogSwitcher()
            // join returns the assigned DialogInfo; its index (-1, 0 or 1) becomes the fixed state
            // of the group below.
            val info = switcher.join()
            DialogQueue.instance.addGroup(
                DialogGroup(
                    FixedStateProvider(info.index), InterestTagGuide(activity),
                    QuickLoginGuide(activity, NewUserGuidedDialogSwitcher.QUICK_LOGIN_ID)
                )
            )
        }

        //青少年模式弹窗
        DialogQueue.instance.addDialog(ParentalGuideStep(activity))
    }

    /**
     * 检测许可证是否更新
     *
     * @return true 更新, false 未更新
     */
    private fun isLicenseUpdated():Boolean {
        val context = AppContext.getApplication()
        val preferences: SharedPreferences =
            PreferenceHelper.getPreferences(context)
        val globalConfigHelper = GlobalConfigHelper.getInstance()
        val license = globalConfigHelper.getLicense()
        // A missing license or version becomes "", which makes the method return false without
        // touching preferences.
        val version: String = license?.version ?: ""
        val saved: String? = preferences.getString(
            "pref_update_user_service_key",
            "")

        //license信息不为空
        if(!TextUtils.isEmpty(version)){

            //本地没有记录过license版本信息
            if(TextUtils.isEmpty(saved)){
                // The first version seen is only recorded, so a first run never counts as an
                // update.
                preferences.edit()
                    .putString("pref_update_user_service_key",version)
                    .apply()

            //如果与本地记录的license版本的信息做了一次比对不相等，证明版本升级了
            }else if(version!=saved){
                // When they differ, the stored value is left unchanged, so later calls keep
                // returning true.
                return true
            }
        }
        return false
    }


    private class FixedStateProvider(private val state: Int) : StateProvider {
        override fun getState(): Int {
            return state
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by all instances, and one successful call
         * turns the rest into no-ops.
         */
        private var initialized = false
    }
}
