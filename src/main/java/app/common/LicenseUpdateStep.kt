/*
 * Shows the license-update dialog from GlobalConfigHelper's license info, or ends the step at once
 * if the info, content or version is missing. First, replaceAnchorTags rewrites each <a …>…</a> in
 * the content as an <ab> tag and collects its href into links, so the "ab" ClickableTagHandler can
 * map a 1-based index to a URL. Agreeing stores the version through LicenseAgreeClickListener.
 * Declining leaves the app and ends the process. Any dismissal ends the step and posts IntPair(2,
 * 128).
 */
package app.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.main.home.HomeActivity
import com.bilibili.bbq.utils.misc.GlobalConfigHelper
import com.bilibili.lib.router.Router
import com.bilibili.qing.R
import org.greenrobot.eventbus.EventBus

class LicenseUpdateStep(activity: Activity) : ActivityDialogBase(activity, 6) {

    override fun doShow() {
        val configHelper = GlobalConfigHelper.getInstance()
        val licenseUpdateInfo = configHelper.license
        if (licenseUpdateInfo === null) {
            dismiss()
            return
        }
        val title = licenseUpdateInfo.title ?: ""
        var content = licenseUpdateInfo.content ?: ""
        val version = licenseUpdateInfo.version ?: ""

        // The title may be empty, but the content and version may not; the version is what the
        // agree listener saves.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(version)) {
            dismiss()
            return
        }

        var links = ArrayList<String>()
        // If the result is empty or parsing throws, the original content is kept and links is
        // emptied.
        try {
            var temp = replaceAnchorTags(content, links)
            if (!TextUtils.isEmpty(temp)) {
                content = temp
            } else {
                links.clear()
            }
        } catch (e: Exception) {
            links.clear()
        }

        BaseAlertDialog.Builder(activity).setTitle(title)
                .setMessage(content)
                .setCancelable2(false)
                .setCanceledOnTouchOutside(false)
                .setMessageLeft(true)
                .setMessageHeight(DensityUtils.dp2px(activity, 176.0f))
                .setTagHandler(ClickableTagHandler("ab", false, object : ClickableTagHandler.LinkClickListener {
                    override fun onLinkClick(view: View?, index: Int) {
                        // Indexes from the tag handler start at 1, hence links[index - 1]. With
                        // two links, index 2 opens links[1] and index 3 is skipped.
                        if (links.size >= index) {
                            Router.getGlobal().with(activity)
                                    .setUri(Uri.parse(links[index - 1]))
                                    .open("activity://bbq/web/")
                        }
                    }
                }))
                .setOnDismissListener { dialog ->
                    dismiss()
                    EventBus.getDefault().postSticky(IntPair(2, 128))
                }
                .setOnShowListener(LicenseShowListener.instance)
                .setPositiveButton(R.string.dialog_btn_agree, LicenseAgreeClickListener(version))
                .setNegativeButton(R.string.dialog_btn_not_agree, DialogInterface.OnClickListener { dialog, which ->
                    try {
                        // A HomeActivity on top is finished; otherwise the home screen is started
                        // in a new task. Either way System.exit follows, and if anything here
                        // throws, the process is killed instead.
                        if (activity is HomeActivity && ForegroundTracker.isTopActivity(activity)) {
                            activity.finish()
                        } else {
                            val startMain = Intent(Intent.ACTION_MAIN)
                            startMain.addCategory(Intent.CATEGORY_HOME)
                            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(startMain)
                        }
                        System.exit(0)
                    } catch (e: Exception) {
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }
                })
                .createAndShow()
    }

    private fun replaceAnchorTags(originContent: String, links: ArrayList<String>): String {
        if (TextUtils.isEmpty(originContent)) {
            return ""
        }
        var replaceResult = originContent
        var indexA = replaceResult.indexOf("<a", 0)
        var replaceLink: String?
        var indexEndA: Int
        var linkText: String
        var realLinkText: String
        var link: String
        var replaceStr: String
        while (indexA >= 0) {
            indexEndA = replaceResult.indexOf("</a>", indexA)
            linkText = replaceResult.substring(indexA, indexEndA)
            realLinkText = replaceResult.substring(indexA, indexA + linkText.lastIndexOf(">"))
            link = ""
            // Spaces are removed and the search ignores case so that HREF = " still matches. The
            // link comes from this copy and keeps its original case.
            realLinkText = realLinkText.replace(Regex(" "), "")
            if (realLinkText.indexOf("href=\"", ignoreCase = true) >= 0) {
                val linkStartIndex = realLinkText.indexOf("http", ignoreCase = true)
                val linkEndIndex = realLinkText.lastIndexOf("\"")
                link = realLinkText.substring(linkStartIndex, linkEndIndex)
            }
            replaceStr = replaceResult.substring(indexA, indexEndA + 4)
            replaceResult = replaceResult.replaceFirst(replaceStr, replaceStr.replace("<a", "<ab").replace("</a>", "</ab>"))
            links.add(link)
            // The rewrite adds two characters, so indexEndA + 4 falls inside the new </ab>. Since
            // "<ab" still contains "<a", searching any earlier would find the anchor just handled
            // again.
            indexA = replaceResult.indexOf("<a", indexEndA + 4)
        }
        return replaceResult
    }
}
