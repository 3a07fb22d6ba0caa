package unnamed;

/**
 * Loads the avatar model before applying the current sticker path, then notifies the listener.
 */
public final class StickerFilter$1 implements Runnable {

    final StickerFilter data;

    public StickerFilter$1(StickerFilter data) {
        this.data = data;
    }

    @Override
    public final void run() {
        data.stickerNative.loadAvatarModel(data.stickerModel.STAvatarCoreModel);
        data.stickerNative.changeSticker(data.stickerPath);
        if (data.loadListener != null) {
            data.loadListener.onRefresh();
        }
    }

}
