/*
 * Asks a LatestMediaController for the newest captured media path and publishes it as a file Uri
 * string once the file exists on disk.
 */
package app.common;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.LatestMediaController;

import java.io.File;

public class CaptureResultViewModel extends ControllerViewModel<LatestMediaController> {
    private MutableLiveData<String> resultPath = new MutableLiveData<>();

    public CaptureResultViewModel() {
        super(LatestMediaController.class);
    }

    public LiveData<String> getResultPath() {
        return this.resultPath;
    }

    public void bindResultListener() {
        getController().fetchLatestMediaPath(path -> onFileReady(path));
    }

    private void onFileReady(String path) {
        File file = new File(path);
        // A path to a missing file is dropped, and resultPath keeps its previous value.
        if (file.exists()) {
            this.resultPath.setValue(Uri.fromFile(file).toString());
        }
    }
}
