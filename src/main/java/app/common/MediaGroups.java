/*
 * Sorts media names into two fixed sets, share targets and action targets, filled once in the
 * static initializer. Callers test a name against a set through the lookup methods. The sets are
 * private and are never changed after initialization, so membership stays the same for the life of
 * the process.
 */
package app.common;

import com.bilibili.bbq.share.core.SocializeMedia;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于多种分享目标的维护
 * <ul>
 * <li>分享目标</li>
 * <li>操作目标</li>
 * </ul>
 */
public final class MediaGroups {
    /**
     * Both sets are keyed by each media's mName string, so lookups compare names rather than enum
     * constants.
     */
    private final static Set<String> shareTargets;
    private final static Set<String> actionTargets;

    static {
        shareTargets = new HashSet<>();
        shareTargets.add(SocializeMedia.BILIBILI.mName);
        shareTargets.add(SocializeMedia.WEIXIN.mName);
        shareTargets.add(SocializeMedia.WEIXIN_MONMENT.mName);
        shareTargets.add(SocializeMedia.QQ.mName);
        shareTargets.add(SocializeMedia.QZONE.mName);
        shareTargets.add(SocializeMedia.SINA.mName);

        actionTargets = new HashSet<>();
        actionTargets.add(SocializeMedia.COPYLINK.mName);
        actionTargets.add(SocializeMedia.REPREPORTORT.mName);
        actionTargets.add(SocializeMedia.SHIELDING.mName);
        actionTargets.add(SocializeMedia.DELETE.mName);
        actionTargets.add(SocializeMedia.NOINTERESTED.mName);
        actionTargets.add(SocializeMedia.SAVELOCAL.mName);
        actionTargets.add(SocializeMedia.LIVEWALLPAPER.mName);
        actionTargets.add(SocializeMedia.DEBUGPANEL.mName);
        actionTargets.add(SocializeMedia.QRCODE.mName);
        actionTargets.add(SocializeMedia.COLLECT.mName);
    }

    /**
     * Membership is decided by string equality, and a null name is simply not found in a HashSet.
     */
    public static boolean isShareTarget(String mediaName) {
        return shareTargets.contains(mediaName);
    }

    public static boolean isActionTarget(String mediaName) {
        return actionTargets.contains(mediaName);
    }

    /**
     * Compares against COLLECT.getName() directly instead of going through the action set;
     * mediaName must be non-null because equals is called on it.
     */
    public static boolean isCollect(String mediaName){
        return mediaName.equals(SocializeMedia.COLLECT.getName());
    }
}
