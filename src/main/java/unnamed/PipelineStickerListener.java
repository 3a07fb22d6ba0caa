/*
 * Relays sticker start and stop events to the main thread. There each event sets or clears the
 * pipeline's animalFilter.modelLoaded flag and sends the matching command to the sticker
 * controller.
 */
package unnamed;

public final class PipelineStickerListener implements CropEffectRenderer.StickerListener {
    final FrameRenderPipeline pipeline;

    public PipelineStickerListener(FrameRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public final void onStickerStart(int arType, String stickerPath) {
        // Start and stop are both handled on the main thread, in the order they arrive.
        this.pipeline.mainHandler.post(new Runnable() {
            @Override public final void run() {
                // The flag is set before the command, so it is already true when the controller
                // handles sticker_set_sticker.
                PipelineStickerListener.this.pipeline.animalFilter.modelLoaded = true;
                PipelineStickerListener.this.pipeline.stickerController.handleCommand("sticker_set_sticker", new Object[]{Integer.valueOf(arType), stickerPath});
            }
        });
    }

    @Override
    public final void onStickerStop() {
        this.pipeline.mainHandler.post(new Runnable() {
            @Override public final void run() {
                PipelineStickerListener.this.pipeline.animalFilter.modelLoaded = false;
                PipelineStickerListener.this.pipeline.stickerController.handleCommand("sticker_removeall", null);
            }
        });
    }
}
