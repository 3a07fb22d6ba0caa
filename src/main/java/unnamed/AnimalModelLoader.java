/*
 * Runs on the helper's handler thread to create the animal native instance from the cat-face model
 * path. On success it reports code 5, sets a parameter and marks the helper loaded; on failure it
 * clears the flag and reports code 5 with the native result.
 */
package unnamed;

public final class AnimalModelLoader implements Runnable {
    final AnimalAttributeHelper helper;

    public AnimalModelLoader(AnimalAttributeHelper h) {
        this.helper = h;
    }

    @Override
    public final void run() {
        // Precondition: helper.model is non-null, and init posts this loader only in that case.
        int ret = this.helper.animalNative.createInstance(this.helper.model.STCatFaceCoreModel, 0);
        if (ret == 0) {
            if (this.helper.model.getModelLoadListener() != null) {
                // The listener is told of success before loaded is set, so a listener that reads
                // loaded still sees false.
                this.helper.model.getModelLoadListener().onSuccess(5);
            }
            this.helper.animalNative.setParam(1, 3.0f);
            this.helper.loaded = true;
            return;
        }
        this.helper.loaded = false;
        if (this.helper.model.getModelLoadListener() != null) {
            this.helper.model.getModelLoadListener().onError(5, String.valueOf(ret));
        }
    }
}
