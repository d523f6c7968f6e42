/*
 * Runs a camera barcode scanner and turns the first decoded code into a product search. onCreate
 * saves the system screen brightness, asks for camera permission on Android 6.0 and above, adds a
 * ZXingScannerView to the scan container and starts the camera. onResume sets brightness to full
 * and restarts the camera, and onPause stops it. A scan result and the back button both stop the
 * camera and put the saved brightness back before the screen finishes.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.Result;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ShopProductScanActivity extends AppCompatActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {
    /**
     * System brightness read in onCreate, on the 0–255 scale, and written back whenever the screen
     * is left.
     */
    private int brightness;
    private ZXingScannerView scanner;
    private HashMap viewCache;


    private final void setupToolbar() {
        this.findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        View rightButton = this.findCachedView(R.id.toolbar_default_right_button);
        // The right toolbar button is both hidden and disabled, since this screen has no action
        // for it.
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    private final void stopScanner() {
        try {
            this.scanner.stopCamera();
        } catch (Exception exception) {
            AppUtils.instance.log("ERROR", String.valueOf(exception.getMessage()));
        }

    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        this.stopScanner();
        AppUtils.instance.setScreenBrightness(this, this.brightness);
        this.finish();
    }

    public void onClick(View v) {
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.toolbar_default_left_button) {
            this.onBackPressed();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        // Settings.System.getInt without a default throws a checked SettingNotFoundException, and
        // this block rethrows it through sneakyThrow because onCreate cannot declare it.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_shop_product_scan);
            this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            this.brightness = android.provider.Settings.System.getInt(this.getContentResolver(), "screen_brightness");
            AppUtils.instance.prepareScreen(this);
            // Runtime permissions exist only from API 23, so older devices skip the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppUtils.instance.requestPermission(this, this, "Camera access needed to scan barcode", "Permission required");
            }

            this.setupToolbar();
            TextView title = (TextView) this.findCachedView(R.id.toolbar_default_title);
            title.setText(this.getResources().getString(R.string.title_scan_product));
            // The scanner view is created in code and placed inside the layout's scanContainer.
            this.scanner = new ZXingScannerView(this);
            ConstraintLayout container = (ConstraintLayout) this.findCachedView(R.id.scanContainer);
            container.addView(this.scanner);
            // The handler is set before the camera starts so the first decode reaches
            // handleResult.
            this.scanner.setResultHandler(this);
            this.scanner.setAutoFocus(true);
            this.scanner.startCamera();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected void onResume() {
        super.onResume();
        AppUtils utils = AppUtils.instance;
        // 255 is the top of the system brightness scale, which raises the screen for scanning; the
        // saved value undoes this on exit.
        utils.setScreenBrightness(this, 255);
        utils.trackScreen(this, "ShopProductScanPage");
        // The scanner assigned in onCreate is restarted here after onPause stopped it.
        this.scanner.startCamera();
    }

    // The camera is let go while the screen is away; onResume starts it again.
    protected void onPause() {
        super.onPause();
        this.stopScanner();
    }

    @Override
    public void handleResult(Result result) {
        // The value of result.getText() opens a product search with no manufacturer and category "0".
        // The scanner is stopped and brightness restored before leaving, and finish() keeps this
        // screen off the back stack.
        Intent intent = new Intent(this, ShopProductsPageActivity.class);
        intent.putExtra("search", result.getText());
        intent.putExtra("manufacturerID", "");
        intent.putExtra("categoryID", "0");
        this.stopScanner();
        AppUtils.instance.setScreenBrightness(this, this.brightness);
        this.startActivity(intent);
        this.finish();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
