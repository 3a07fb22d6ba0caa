/*
 * Base for the upload steps. It holds the step's index, the next step in the chain and the
 * progress Handler, all as package-private volatile fields set by the subclasses.
 */
package app.common;

import android.os.Handler;

public abstract class UploadTask implements UploadStep {
   volatile int stepIndex=1;
   volatile UploadStep nextStep;
   volatile Handler handler;

    UploadTask(UploadStep nextStep){
        this.nextStep=nextStep;
    }
}
