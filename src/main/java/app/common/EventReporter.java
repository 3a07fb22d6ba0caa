/*
 * Sends click-tracking events for the video editing and theme selection screens through
 * TrackEvent. Each static method builds one TrackEvent with a fixed event id and the click type,
 * attaches its arguments, and then builds and sends it at once. The class keeps no state, so the
 * methods can be called in any order. Most methods pass their parameters unchanged, while the
 * theme upload and continue methods divide by 1000 first.
 */
package app.common;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

/**
 * 视频编辑埋点
 */

public class EventReporter {

    /**
     * 视频播放暂停
     * @param type 1: 播放 | 2: 暂停
     */
    public static void trackVideoPlayPause(int type) {
        // Sends the play or pause code as a single argument through withArg5; other values are not
        // checked and go out as given.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.video.play-pause.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(type)
                .build()
                .send();
    }

    /**
     * 视频进度条拖动
     * @param type 1: 拖动音视频轨 拖动进度条 2: 单轨画面 或音频轨，拖动进度条 3:双轨画面 拖动进度条
     */
    public static void trackVideoProgress(int type) {
        // The drag mode code goes out unchanged through withArg5; the event id alone tells it
        // apart from the play-pause click.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.video.progress.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(type)
                .build()
                .send();
    }

    /**
     * 点击下一步跳转到转场
     * @param totalTime 视频总时长
     * @param p2t 点击转场跳转x秒；图片5秒；延时0秒；小电视x秒
     * @param p2c 点击特效跳转x秒；图片5秒；延时0秒；小电视10秒
     * @param p2f 点击滤镜跳转x秒；图片5秒；延时0秒；小电视0秒
     * @param p2s 点击音乐跳转x秒；图片5秒；延时0秒；小电视10秒
     * @param pTo 点击视频未在第一个画面，则x秒；若在第一个画面则是5秒
     */
    public static void trackOptionNext(int totalTime, int p2t, int p2c, int p2f, int p2s, int pTo) {
        // The five durations go through one withArgs call in parameter order, and pTo is attached
        // separately with withArg10 before build.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.next.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(totalTime, p2t, p2c, p2f, p2s)
                .withArg10(pTo)
                .build()
                .send();
    }

    /**
     * 视频编辑返回
     */
    public static void trackOptionBack() {
        // Carries no arguments; the event id and click type are the whole payload.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();
    }

    /**
     * 高级编辑点击
     * @param count 在编辑页 打开高级编辑的点击次数
     */
    public static void trackOptionEdit(int count) {
        // count is boxed with Integer.valueOf before withArg5; the value sent is the same int.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.edit.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(Integer.valueOf(count))
                .build()
                .send();
    }

    /**
     * 转场确定按钮
     */
    public static void trackTransferOk(long duration) {
        // duration is passed as a long, untouched; the ok and back events differ only in their id.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.transfer.ok.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration)
                .build()
                .send();
    }
    /**
     * 转场取消按钮
     */
    public static void trackTransferBack(long duration) {
        // Same shape as trackTransferOk; only the event id differs.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.transfer.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration)
                .build()
                .send();
    }

    /**
     * 点击贴纸菜单
     */
    public static void trackOptionSticker(int time) {
        // time is sent as given through withArg5, with no rounding or unit change.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.sticker.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(time)
                .build()
                .send();
    }

    /**
     * 贴纸选择
     * @param id 贴纸ID
     * @param frame 贴纸所在画面序列号
     * @param startTime 贴纸有效期Start
     * @param type 1: 普通静态 | 2: GIF | 3: 倒计时 | 4: 节点 | 5: 天气
     */
    public static void trackStickerSelect(int id, int frame, long startTime, int type) {
        // The four values go in one withArgs call, so their order here fixes their order in the
        // event; startTime is a long among ints.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.sticker.select.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, frame, startTime, type)
                .build()
                .send();
    }

    /**
     * 贴纸取消
     * @param id 贴纸ID
     * @param frame 贴纸所在画面序列号
     */
    public static void trackStickerBack(long id, int frame) {
        // Sends id and then frame through withArgs; id is a long here.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.sticker.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, frame)
                .build()
                .send();
    }

    /**
     * 点击分镜特效，滤镜，风格化，音乐，后的tab
     * @param time 当前进度条的时间位置
     */
    public static void trackOptionEffect(int time) {
        // A single value still goes through withArgs rather than withArg5, unlike the play-pause
        // events.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.effect.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(time)
                .build()
                .send();
    }

    /**
     * 特效确定按钮
     * @param id 特效id
     * @param time 当前进度条的时间位置
     */
    public static void trackEffectOk(int id, long time) {
        // id and time are sent in that order; swapping the arguments here would swap them in the
        // event.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.ok.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, time)
                .build()
                .send();
    }

    /**
     * 特效取消按钮
     * @param id 特效id
     * @param time 当前进度条的时间位置
     */
    public static void trackEffectBack(int id, long time) {
        // Same argument order as trackEffectOk, so the ok and back events carry matching fields.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, time)
                .build()
                .send();
    }

    /**
     * 删除特效点击tab
     */
    public static void trackEffectUnmake(int time) {
        // time is the only argument, sent through withArgs.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.unmake.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(time)
                .build()
                .send();
    }

    /**
     * 文字点击tab
     * @param time 当前进度条的时间位置
     */
    public static void trackOptionWord(int time) {
        // Same shape as trackOptionEffect, with the word tab event id.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.word.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(time)
                .build()
                .send();
    }

    /**
     * 文字确定按钮
     * @param frame 当前的画面id
     * @param touch 触摸屏幕的模式，0:无手势触摸，1：拖动，2：旋转，3：缩放
     * @param content 文字字体id
     * @param prop 辅助属性： 0:普通，1:弹力，2:描边阴影，3:背景
     * @param time 当前进度条的时间位置
     */
    public static void trackWordOk(int frame, int touch, String content, int prop, long time) {
        // Five values of mixed types, including the String content, are sent in parameter order;
        // content is not checked for null here.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.word.ok.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(frame, touch, content, prop, time)
                .build()
                .send();
    }

    /**
     * 滤镜菜单点击
     */
    public static void trackOptionFilter(int top, int adjust, int head) {
        // top, adjust and head are sent in this order; the three ints are not validated.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.filter.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(top, adjust, head)
                .build()
                .send();
    }

    /**
     * 滤镜确认
     * @param id 观察滤镜参数
     * @param touch 1:拖动，2：旋转，3：缩放
     * @param level 滤镜设置的强度 ，默认为100，其余值
     * @param time 当前滤镜菜单显示时，进度条位置
     */
    public static void trackFilterOk(int id, int touch, float level, long time) {
        // level is a float and is sent as such among the int and long values, with no scaling to a
        // percentage.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.ok.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, touch, level, time)
                .build()
                .send();
    }

    /**
     * 滤镜取消
     * @param id 滤镜id
     * @param time 当前滤镜菜单显示时，进度条位置
     */
    public static void trackFilterBack(int id, long time) {
        // Sends id then time, with no touch or level fields.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, time)
                .build()
                .send();
    }

    /**
     * 点击添加音乐tab
     * @param array 原音频轨上的节点个数
     * @param duration 该原音频轨上（有音频轨画面）的时间段
     */
    public static void trackOptionMusic(int array, long duration) {
        // array and duration are sent in order; duration stays a long.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.option.music.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(array, duration)
                .build()
                .send();
    }

    /**
     * 音乐Item编辑点击tab
     * @param id 音乐id
     */
    public static void trackMusicEdit(long id) {
        // The long music id is the only value sent.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music.edit.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id)
                .build()
                .send();
    }

    /**
     * 音乐编辑确定按钮
     * @param id 音乐id
     * @param start 入点start
     * @param end 出点end
     */
    public static void trackMusicEditOk(int id, long start, int end) {
        // start is a long while end is an int; both are sent unchanged after the id, in parameter
        // order.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music-edit.ok.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, start, end)
                .build()
                .send();
    }

    /**
     * 音乐编辑取消按钮
     */
    public static void trackMusicEditBack(int id) {
        // Only the id goes out; no times are attached on cancel.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music-edit.back.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id)
                .build()
                .send();
    }

    /**
     * 素材单击操作
     */
    public static void trackMaterialSingle(int id) {
        // The four material methods here share one shape and differ only in the event id; id goes
        // through withArg5.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.single.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 素材拖动
     */
    public static void trackMaterialDrag(int id) {
        // Drag variant: the same single id argument under a different event id.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.drag.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 素材删除按钮
     */
    public static void trackMaterialDelete(int id) {
        // Delete variant; the id is sent unchanged.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.delete.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 素材大小操作
     */
    public static void trackMaterialSize(int id) {
        // Size variant; nothing besides the id is attached.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.size.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 转场播放暂停按钮
     */
    public static void trackTransferPlayPause(int type) {
        // The transfer, effect and filter play-pause events take the same type code through
        // withArg5 as trackVideoPlayPause.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.transfer.play-pause.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(type)
                .build()
                .send();
    }

    /**
     * 特效播放暂停按钮
     */
    public static void trackEffectPlayPause(int type) {
        // Effect screen variant; only the event id differs.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.play-pause.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(type)
                .build()
                .send();
    }

    /**
     * 滤镜播放暂停按钮
     */
    public static void trackFilterPlayPause(int type) {
        // Filter screen variant; only the event id differs.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.play-pause.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(type)
                .build()
                .send();
    }

    /**
     * 特效拖动游标id
     */
    public static void trackEffectVernier(long id) {
        // The long cursor id is sent through withArg5 unchanged.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.vernier.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 选择特效Item
     * @param id 特效id
     * @param time 当前进度条的时间位置
     */
    public static void trackEffectSelect(int id, int time, String name) {
        // name is a String sent after id and time in one withArgs call; it is not checked for null
        // here.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.effect.select.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, time, name)
                .build()
                .send();
    }

    /**
     * 滤镜分类id，包括：top、adjust、head
     */
    public static void trackFilterClass(String name) {
        // Unlike most events here, withArg5 receives a String: the category name itself rather
        // than a numeric id.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.class.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(name)
                .build()
                .send();
    }

    /**
     * 滤镜切换取消重做
     * @param id 滤镜id
     * @param frame 当前画面序列号
     * @param time 当前进度条的时间位置
     */
    public static void trackFilterSelect(int id, int frame, int time) {
        // id, frame and time are sent in that order, all as ints.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.select.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(id, frame, time)
                .build()
                .send();
    }

    /**
     * 滤镜强度设置
     * @param level 滤镜设置的强度（在seekbar上的刻度 0-100）
     * @param time 当前画面序列号
     */
    public static void trackFilterLevel(int level, int time) {
        // level and time go out unchanged; no clamping to the 0 to 100 range happens here.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.filter.level.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(level, time)
                .build()
                .send();
    }

    /**
     * 音乐添加其他音乐
     * @param duration 当前画面序列号
     */
    public static void trackMusicOther(long duration) {
        // duration is a long sent through withArg5 as given.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music.other.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration)
                .build()
                .send();
    }

    /**
     * 删除Item
     * @param duration 当前画面序列号
     */
    public static void trackMusicDelete(long duration) {
        // Same shape as trackMusicOther, with the delete event id.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music.delete.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration)
                .build()
                .send();
    }

    /**
     * 音乐音量调节
     * @param level 音量数值
     * @param duration 当前画面序列号
     */
    public static void trackMusicLevel(int level, long duration) {
        // level comes before duration in withArgs; the int and long are not converted.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music.music-level.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(level, duration)
                .build()
                .send();
    }

    /**
     * 原声音量调节
     * @param level 音量数值
     */
    public static void trackMusicOriginalLevel(int level) {
        // Only the level is sent; no duration is attached, unlike trackMusicLevel.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music.original-level.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(level)
                .build()
                .send();
    }

    /**
     * 音乐编辑波形
     * @param duration 当前画面序列号
     */
    public static void trackMusicEditWave(long duration) {
        // duration is forwarded unchanged through withArg5.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.music-edit.wave.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration)
                .build()
                .send();
    }

    /**
     * Sends the theme entrance click with no arguments; its id belongs to the shot-select page
     * rather than video-edit.
     */
    public static void trackThemeEntranceClick() {
        new TrackEvent.Builder()
                .setEventId("bbq.shot-select.entrance.theme.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();
    }

    /**
     * 主题列表封面tab
     */
    public static void trackThemeListCover(int index) {
        // index is passed as given; no bounds check is made here.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-list.list.cover.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(index)
                .build()
                .send();
    }

    /**
     * 主题使用按钮
     */
    public static void trackThemeListUse(int id) {
        // The theme id goes through withArg5 unchanged.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-list.list.use.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 选择上传视频Item
     */
    public static void trackThemeUploadSelect(long duration) {
        // Integer division by 1000 drops the remainder before sending: a duration of 15999 goes
        // out as 15.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-video-upload.list.upload-select.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration / 1000)
                .build()
                .send();
    }

    /**
     * 删除按钮
     */
    public static void trackThemeUploadDelete(long id) {
        // id is sent unchanged, without the division used by the neighbouring upload events.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-video-upload.selected.delete.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id)
                .build()
                .send();
    }

    /**
     * 下一步按钮
     */
    public static void trackThemeUploadNext(long duration) {
        // Same division as trackThemeUploadSelect; for example 60500 is sent as 60, and any value
        // under 1000 as 0.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-video-upload.option.next.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(duration / 1000)
                .build()
                .send();
    }

    /**
     * 敬请期待按钮
     */
    public static void trackThemeContinueNext(long id) {
        // id is also divided by 1000 with truncation, so 12345 is sent as 12.
        new TrackEvent.Builder()
                .setEventId("bbq.theme-tobecountinued.option.next.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(id / 1000)
                .build()
                .send();
    }

    /**
     * 素材分割
     * @param time 分割时间
     */
    public static void trackMaterialCut(int time){
        // time is sent unchanged; unlike the theme events it is not divided.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.cut.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(time)
                .build()
                .send();
    }

    /**
     * 素材编辑
     */
    public static void trackMaterialEdit(){
        // No arguments; the event id alone records the click.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial.edit.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();
    }

    /**
     * 素材编辑-时长设定完成
     * @param imageTime 图片转GIF总时长
     * @param singleFrameTime 图片转GIF单帧时长
     */

    public static void trackMaterialTimeFinish(int imageTime,int singleFrameTime){
        // The two values use separate withArg5 and withArg6 calls rather than withArgs; both ints
        // are sent unchanged.
        new TrackEvent.Builder()
                .setEventId("bbq.video-edit.meterial-time.finish.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(imageTime)
                .withArg6(singleFrameTime)
                .build()
                .send();
    }
}
