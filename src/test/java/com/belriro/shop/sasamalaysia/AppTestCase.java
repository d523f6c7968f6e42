package com.belriro.shop.sasamalaysia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.constants.StartupHelper;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.request.account.LoginRequestTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import shopstub.ShopServer;

/** Runs each test against a fresh shop server stand-in on 127.0.0.1, with the app's state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ShopServer server;
    private static final Set<Dialog> readAlerts = new HashSet<>();
    private static AlertDialog lastAlert;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer("stubs/seed");
        System.setProperty(BaseTask.SERVER_PROPERTY, server.start());
        readAlerts.clear();
        lastAlert = null;
        BaseTask.cookies.getCookieStore().removeAll();
        UserSession.INSTANCE.setToken("");
        UserSession.INSTANCE.setProfile(null);
        UserSession.INSTANCE.setProfileUpdate(null);
        AppSettings.sharedInstance.update(new JSONObject());
        if (!AppConfig.settings.isInitialized()) {
            StartupHelper.initialize();
        }
        // The camera is allowed, so no screen asks for it (that request is a started intent nextScreen could take);
        // the screens that set their own brightness find the system's setting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The device has one camera, on its back, for the scanners.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seed member in through the app's own login task, as the login screen does. */
    protected static void logIn() {
        savePreference("email", "aina@example.com");
        new LoginRequestTask(new RequestEncoder().encode(Arrays.asList("email=aina@example.com", "password=secret123")),
                (code, token) -> AppUtils.instance.saveLogin(RuntimeEnvironment.getApplication(), code, token),
                (message, success) -> {
                }).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("login"));
        waitFor(() -> !UserSession.INSTANCE.getToken().isEmpty());
    }

    /** The seed member's account on the server, the one logIn logs in as. */
    protected JSONObject member() {
        return server.store.find("accounts", "email", "aina@example.com");
    }

    /** Lets the main thread run (and the server answer) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // Views may be mid-update (a list rebinding its rows): look again.
                last = e;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting", last);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the next screen the activity starts. */
    protected static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for an alert (not a loader) that this hasn't read yet to show, and gives its message. */
    protected static String alertMessage() {
        AlertDialog[] alert = new AlertDialog[1];
        waitFor(() -> {
            alert[0] = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                        && !readAlerts.contains(dialog)) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        readAlerts.add(alert[0]);
        lastAlert = alert[0];
        return shadowOf(alert[0]).getMessage().toString();
    }

    /** Presses OK on the alert alertMessage last read, and waits for it to close. */
    protected static void clickOk() {
        AlertDialog alert = lastAlert;
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !alert.isShowing());
    }

    /** Types the values into the fields of the latest dialog (its own view's first child holds them) and presses OK. */
    protected static void enter(String... values) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts of these views in the row, joined with spaces. */
    protected static String text(View row, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** The list's row at the position, or null while it isn't laid out. */
    protected static View cell(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps a link in a web page: the web view asks its client whether to load it. Gives the screen this starts, or null. */
    protected static Intent tapLink(WebView web, String link) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent opens the screen, with the extra (when one is named) set to its own name. */
    protected static void assertOpens(Class<?> screen, String extra, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(extra, next.getStringExtra(extra));
    }

    /** Opens a scanner screen, sends it away and back: its camera is off while away and on again after. */
    protected static <T extends Activity> T startScannerAwayAndBack(Class<T> screen, Intent intent, int container) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ZXingScannerView scanner = scanner(controller.get(), container);
        Camera camera = waitForCamera(scanner);
        assertFalse(shadowOf(camera).isReleased());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera(scanner));
        controller.resume();
        assertFalse(shadowOf(waitForCamera(scanner)).isReleased());
        return controller.get();
    }

    /** The camera view a scanner screen shows in its container. */
    protected static ZXingScannerView scanner(Activity screen, int container) {
        return (ZXingScannerView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
    }

    /** The camera the scanner has open, or null. */
    protected static Camera camera(ZXingScannerView scanner) {
        CameraWrapper open = (CameraWrapper) field(BarcodeScannerView.class, scanner, "mCameraWrapper");
        return open == null ? null : open.mCamera;
    }

    /** The camera the scanner has open once it is done opening (it opens one off the main thread), or null. */
    private static Camera waitForCamera(ZXingScannerView scanner) {
        HandlerThread opener = (HandlerThread) field(BarcodeScannerView.class, scanner, "mCameraHandlerThread");
        if (opener != null) {
            shadowOf(opener.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return camera(scanner);
    }

    /**
     * Holds the code up to the camera: the camera hands the scanner one preview frame showing it, drawn
     * in the scanner's viewfinder. What the scanner reads reaches its screen, and nothing else runs yet.
     */
    protected static void showToCamera(ZXingScannerView scanner, String code, BarcodeFormat format) throws WriterException {
        Camera camera = waitForCamera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect viewfinder = scanner.getFramingRectInPreview(size.width, size.height);
        BitMatrix bars = new MultiFormatWriter().encode(code, format, viewfinder.width(), viewfinder.height());
        byte[] frame = new byte[size.width * size.height];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < Math.min(bars.getHeight(), viewfinder.height()); y++) {
            for (int x = 0; x < Math.min(bars.getWidth(), viewfinder.width()); x++) {
                if (bars.get(x, y)) {
                    frame[(viewfinder.top + y) * size.width + viewfinder.left + x] = 0;
                }
            }
        }
        scanner.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static Object field(Class<?> type, Object object, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void savePreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    /** Pulls the list down, as a finger would: the layout starts refreshing and tells its listener. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }
}
