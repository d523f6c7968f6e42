/*
 * Lets a user type or scan a member card number, looks that number up through CardLookupTask, and
 * opens the registration detail screen when the lookup succeeds. onCreate wires the text watcher,
 * click listeners, loading dialog, camera permission check, background image and barcode scanner.
 * Both the next button and a scan result read the card field, strip spaces, encode a single
 * "card_number=" parameter and send it to the memberInfo route from AppConfig, with this activity
 * as the callback. onResult hides the loader and then either navigates or shows the error. The
 * camera starts in onCreate and onResume and stops in onPause, on back and when leaving.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.zxing.Result;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.network.request.member.CardLookupCallback;
import com.belriro.shop.sasamalaysia.network.request.member.CardLookupTask;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Acts as its own click listener, text watcher, scan result handler and lookup callback, so each
 * event lands in one of the methods below.
 */
public final class RegisterPageViewController extends AppCompatActivity implements
        View.OnClickListener,
        TextWatcher,
        ZXingScannerView.ResultHandler,
        CardLookupCallback {

    /**
     * Created in onCreate; onResume and onResult use it directly, so they rely on onCreate having
     * run first.
     */
    private ZXingScannerView scannerView;
    /**
     * Last accepted formatted text; afterTextChanged compares against it to tell its own rewrite
     * from a user edit, and restores it when input grows too long.
     */
    private String formattedCardNumber = "";
    /**
     * Matched in onRequestPermissionsResult to pick out the camera request.
     */
    private final int cameraPermissionRequestCode = 111;
    /**
     * Shown when a lookup starts and hidden in onResult.
     */
    public ProgressDialog loadingDialog;
    /**
     * Created lazily by findCachedView and maps view ids to views.
     */
    private HashMap viewCache;

    private final void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, cameraPermissionRequestCode);
    }

    private final void setClickListeners() {
        ((ImageButton) this.findCachedView(R.id.registerBackButton)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.nextButton)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.notMemberButton)).setOnClickListener(this);
    }

    private final void checkCameraPermission() {
        // This branch runs only while the camera is not
        // granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // True when the system wants a rationale first; the dialog's OK button then repeats
            // the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getResources().getString(R.string.camera_access_barcode_text)).setTitle(this.getResources().getString(R.string.permission_required_title));
                builder.setPositiveButton(this.getResources().getString(R.string.okay_button), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        requestCameraPermission();
                    }
                });
                builder.create().show();
            } else {
                // Without a rationale the request goes straight to the system prompt.
                this.requestCameraPermission();
            }
        }

    }

    private final void stopScanning() {
        // Any exception from stopping the camera is logged under "ERROR" and swallowed, so leaving
        // the screen carries on.
        try {
            BarcodeScannerView scanner = this.scannerView;
            scanner.stopCamera();
        } catch (Exception e) {
            AppUtils.instance.log("ERROR", String.valueOf(e.getMessage()));

        }
    }

    // Looks up views by id once and keeps them for later calls.
    public View findCachedView(int viewId) {
        // The map exists only after the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // An id that findViewById cannot resolve is stored as null, so it is searched again on
        // every call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    // Keeps only digits and groups them in blocks of four; input longer than
    // 16 digits is replaced by the last accepted formatted value.
    @Override
    public void afterTextChanged(Editable editable) {
        // The replace at the end fires this watcher again; the equality check turns that second
        // call into a no-op.
        if (!editable.toString().equals(this.formattedCardNumber)) {
            String text = editable.toString();
            // Non-digits are dropped, so "1234-5678" becomes "12345678"; 17 or more digits skip
            // the block and the previous value is put back.
            String filteredNumber = text.replaceAll("[^\\d]", "");
            if (filteredNumber.length() <= 16) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0, length = filteredNumber.length(); i < length; ++i) {
                    // A space goes before indexes 4, 8 and 12, so "1234567890123456" becomes "1234
                    // 5678 9012 3456".
                    if (i % 4 == 0 && i > 0) {
                        sb.append(" ");
                    }

                    sb.append(filteredNumber.charAt(i));
                }

                this.formattedCardNumber = sb.toString();
                // Clears the editable's input filters before the replace below, so none of them
                // can reject or cut the formatted text.
                InputFilter[] noFilters = new InputFilter[0];
                editable.setFilters(noFilters);
            }

            editable.replace(0, editable.length(), this.formattedCardNumber, 0, this.formattedCardNumber.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out the opposite way from the transition set in onCreate.
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        this.stopScanning();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        // A null view leaves the id null, and then no branch below matches.
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }

        // The nested checks dispatch to back, next and not-member in that order.
        if (viewId == null || viewId != R.id.registerBackButton) {
            if (viewId == null || viewId != R.id.nextButton) {
                if (viewId != null && viewId == R.id.notMemberButton) {
                    Intent intent = new Intent(this, RegisterPageDetailPageActivity.class);
                    // Clears the stored session profile before the detail screen opens; the lookup
                    // path does not clear it.
                    UserSession.INSTANCE.setProfile(null);
                    this.startActivity(intent);
                    this.finish();
                    this.stopScanning();
                }
            } else {
                // The loader stays up until onResult hides it.
                AppUtils.instance.showLoader(this.loadingDialog);
                RequestEncoder encoder = new RequestEncoder();
                String[] params = new String[1];
                EditText cardNumberField = (EditText) this.findCachedView(R.id.registerMembercardNumberField);
                // Spaces added by the formatter are removed, so "1234 5678" is sent as
                // "card_number=12345678".
                params[0] = "card_number=" + cardNumberField.getText().toString().replace(" ", "");
                (new CardLookupTask(encoder.encode(Arrays.asList(params)), this)).execute(new String[]{"https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("memberInfo")});
            }
        } else {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_page);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        ((EditText) this.findCachedView(R.id.registerMembercardNumberField)).addTextChangedListener(this);
        this.setClickListeners();
        // The dialog is built once and hidden at once, ready for showLoader later.
        this.loadingDialog = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
        AppUtils.instance.hideLoader(this.loadingDialog);
        // Runtime permission checks apply only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.checkCameraPermission();
        }

        RequestBuilder<Drawable> imageRequest;
        // An empty profile image setting falls back to the bundled background drawable.
        if (!"".equals(AppSettings.sharedInstance.getProfileImage())) {
            imageRequest = Glide.with(this).load(AppSettings.sharedInstance.getProfileImage());
        } else {
            imageRequest = Glide.with(this).load(R.drawable.forgotten_background);
        }

        imageRequest.into((ImageView) this.findCachedView(R.id.registerBackgroundImage));
        // The scanner is built in code and added to the container; the result handler is set
        // before the camera starts.
        this.scannerView = new ZXingScannerView(this);
        ((ConstraintLayout) this.findCachedView(R.id.scannerContainer)).addView(this.scannerView);
        ZXingScannerView scanner = this.scannerView;
        scanner.setResultHandler(this);
        scanner = this.scannerView;
        scanner.setAutoFocus(true);
        scanner.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.cameraPermissionRequestCode) {
            // An empty result array counts as denied; either outcome is only logged.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.instance.log("GRANTED", "PERMISSION GRANTED");
            } else {
                AppUtils.instance.log("DENIED", "USER DENY AGAIN");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen under this name on each resume.
        AppUtils.instance.trackScreen(this, "RegisterCardPage");
        BarcodeScannerView scanner = this.scannerView;
        scanner.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is free for other apps while this screen is away; onResume starts it again.
        this.stopScanning();
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void onResult(Object message, boolean success) {
        AppUtils.instance.hideLoader(this.loadingDialog);
        // The scanner view delivers no further results until the preview is resumed, once the
        // lookup has answered.
        this.scannerView.resumeCameraPreview(this);
        // On success the camera stops and the detail screen opens, without finishing this
        // activity.
        if (success) {
            this.stopScanning();
            startActivity(new Intent(this, RegisterPageDetailPageActivity.class));
        } else {
            // Passes the message and whether this activity is finishing to showError.
            AppUtils.instance.showError(message, this, this.isFinishing());
        }
    }

    @Override
    public void handleResult(Result result) {
        ((EditText) this.findCachedView(R.id.registerMembercardNumberField)).setText(result.getText());
        AppUtils.instance.showLoader(this.loadingDialog);
        RequestEncoder encoder = new RequestEncoder();
        String[] params = new String[1];
        EditText cardNumberField = (EditText) this.findCachedView(R.id.registerMembercardNumberField);
        params[0] = "card_number=" + cardNumberField.getText().toString().replace(" ", "");
        (new CardLookupTask(encoder.encode(Arrays.asList(params)), this)).execute(new String[]{"https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("memberInfo")});
    }


}
