/*
 * Checks what the splash screen does at launch: it plays the bundled splash video, loads the app
 * settings from the test server, and picks the next screen when the video ends.
 * launchAndFinishVideo is the shared path: it starts the splash, waits for the settings, fires the
 * video's completion listener by hand and returns the intent the splash started. The tests change
 * the server's settings or the saved login before that path to reach the promotion popup, the
 * intro slider or a renewed login.
 */
package com.belriro.shop.sasamalaysia.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {
    /**
     * The order is fixed: settings must arrive before completion is fired, because which screen
     * comes next depends on them, as the promotion image test shows.
     */
    private Intent launchAndFinishVideo() {
        SplashScreenViewController splash = start(SplashScreenViewController.class);
        VideoView video = splash.findViewById(R.id.splashScreen);
        // The video is a raw resource, addressed by an android.resource URI built from the package
        // name and the resource id.
        assertEquals("android.resource://com.belriro.shop.sasamalaysia/" + R.raw.splash_video, shadowOf(video).getVideoURIString());
        // Settings load asynchronously, and a non-empty status is taken as the sign that they have
        // arrived.
        waitFor(() -> !AppSettings.sharedInstance.getStatus().isEmpty());
        // Robolectric plays no video, so the end of playback is simulated by calling the listener
        // the splash registered on the VideoView.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(splash.isFinishing());
        return nextScreen(splash);
    }

    @Test
    public void launchLoadsSettingsThenOpensThePromotionPopup() {
        Intent next = launchAndFinishVideo();
        assertEquals(PopupPromotionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("storeapp://shop?categoryID=20", AppSettings.sharedInstance.getPromotionLink());
    }

    @Test
    public void launchWithoutPromotionImageOpensTheIntroSlider() throws Exception {
        // An empty promotion_image in the server settings means there is no popup to show, so the
        // intro slider comes next.
        server.store.data.getJSONObject("settings").put("promotion_image", "");
        assertEquals(IntroSlider.class.getName(), launchAndFinishVideo().getComponent().getClassName());
    }

    @Test
    public void launchReverifiesASavedLogin() throws Exception {
        logIn();
        // Clearing the in-memory token keeps the saved login in preferences, so a token after
        // launch shows that the splash verified that login again.
        UserSession.INSTANCE.setToken("");
        launchAndFinishVideo();
        assertTrue(!UserSession.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void leavingTheSplashOpensNothingUntilTheUserComesBack() {
        ActivityController<SplashScreenViewController> splash = Robolectric.buildActivity(SplashScreenViewController.class).setup();
        // Leaving the splash before the video ends must not start any screen in the background.
        splash.pause().stop();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Coming back is enough for the splash to move on; no completion listener is fired in this
        // test.
        splash.restart().resume();
        assertEquals(IntroSlider.class.getName(), nextScreen(splash.get()).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void launchWithAStaleLoginStillLoadsTheSettings() {
        // A saved email paired with an app code the server does not accept stands for a stale
        // login.
        savePreference("email", "aina@example.com");
        savePreference("app_code", "stale-code");
        launchAndFinishVideo();
        // The failed re-login leaves the token empty, yet the wait for settings inside
        // launchAndFinishVideo still passes, so settings load regardless.
        assertEquals("", UserSession.INSTANCE.getToken());
    }
}
