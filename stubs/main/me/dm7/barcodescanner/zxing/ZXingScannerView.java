// Stand-in for the me.dm7 ZXing scanner view, which no registry serves. What the camera would decode
// is handed in through scan(); it reaches the result handler while the camera is on and the preview
// is not paused by an earlier result.
package me.dm7.barcodescanner.zxing;

import android.content.Context;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZXingScannerView extends BarcodeScannerView {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean previewPaused;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewPaused = false;
    }

    /** What the camera decoded. Returns whether a handler took it. */
    public boolean scan(Result result) {
        if (resultHandler == null || !isCameraOn() || previewPaused) {
            return false;
        }
        previewPaused = true;
        resultHandler.handleResult(result);
        return true;
    }
}
