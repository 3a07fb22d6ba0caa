/*
 * Creates or looks up effects of type T by name and mode, for video or audio.
 */
package app.common;

public interface EffectFactory<T> {
    /**
     * 创建视频能力
     */
    T createVideoFx(String name, int mod);

    /**
     * 创建声音能力
     */
    T createAudioFx(String name, int mod);

    /**
     * 根据名字获取特效
     */
    T getFxByName(String fxName);


}
