package unnamed;

/**
 * Loads the avatar model before applying the current sticker path, then notifies the listener.
 */
public final class LoadAvatarStickerTask implements Runnable {

    final StickerFilter filter;

    public LoadAvatarStickerTask(StickerFilter filter) {
        this.filter = filter;
    }

    @Override
    public final void run() {
        filter.stickerNative.loadAvatarModel(filter.stickerModel.STAvatarCoreModel);
        filter.stickerNative.changeSticker(filter.stickerPath);
        if (filter.loadListener != null) {
            filter.loadListener.onRefresh();
        }
    }

}
