package unnamed;

public final class PipelineStickerListener implements CropEffectRenderer.StickerListener {
    final FrameRenderPipeline pipeline;

    public PipelineStickerListener(FrameRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public final void onStickerStart(int i, String str) {
        // Start is handled on the main thread. Stop runs directly on the calling thread.
        this.pipeline.mainHandler.post(new Runnable() {
            @Override public final void run() {
                PipelineStickerListener.this.pipeline.animalFilter.modelLoaded = true;
                PipelineStickerListener.this.pipeline.eventBus.handleCommand("sticker_set_sticker", new Object[]{Integer.valueOf(i), str});
            }
        });
    }

    @Override
    public final void onStickerStop() {
        this.pipeline.animalFilter.modelLoaded = false;
        this.pipeline.eventBus.handleCommand("sticker_removeall", null);
    }
}
