// Stand-in for the me.dm7 barcode scanner's camera view, which no registry serves. The camera is a
// device: this view only tracks whether it is on. A scanned code reaches it through
// ZXingScannerView.scan.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BarcodeScannerView extends FrameLayout {
    private boolean cameraOn;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setAutoFocus(boolean autoFocus) {
    }
}
