/*
 * Builds an AudioChannelDispatcher and an AudioRouter. The constructor assigns the dispatcher's
 * raw sink and four PCM sinks to the router's fields, so both objects refer to the same sinks.
 * getOutput returns the dispatcher's switch listener.
 */
package unnamed;

/**
 * 封装音频设置项信息类
 */
public final class AudioConfig {
    //音频设置项
    public AudioChannelDispatcher settings = new AudioChannelDispatcher();
    //目标对象
    public AudioRouter params = new AudioRouter();

    public AudioConfig() {
        params.dataSink = settings.rawSinkOne;
        params.offerOne = settings.pcmSinkOne;
        params.offerTwo = settings.pcmSinkTwo;
        params.offerThree = settings.pcmSinkThree;
        params.offerFour = settings.pcmSinkFour;
    }

    public final AudioChannelDispatcher.ChannelSwitchListener getOutput() {
        // params is a public field, so it can be set to null after construction; in that case no
        // listener is returned.
        if (params == null) {
            return null;
        }
        return settings.switchListener;
    }
}
