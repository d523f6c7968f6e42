/*
 * Resolves the app's launcher activity, then follows the chain of screens it starts. Each screen
 * is built and set up, given time for background replies, and printed with its visible text. If it
 * shows a video with a completion listener, the video is made to finish. The screen's next started
 * intent becomes the next screen, until none is started or ten screens have run.
 */
package com.belriro.shop.sasamalaysia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher would, against the shop server stand-in, and prints each screen
 * it reaches with its visible text. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        // The cap of ten ends a run in which screens keep starting one another.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The sleep lets off-thread work such as server replies finish. waitFor with an
            // always-true condition then idles the main looper once, so their callbacks run.
            Thread.sleep(1500);
            waitFor(() -> true);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", visibleText(screen.getWindow().getDecorView())));
            VideoView video = find(screen.getWindow().getDecorView(), VideoView.class);
            if (video != null && shadowOf(video).getOnCompletionListener() != null) {
                System.out.println("   (the video plays to its end)");
                // Calling the completion listener directly acts as the video reaching its end, so
                // any screen the listener starts is picked up below.
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static List<String> visibleText(View view) {
        List<String> text = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return text;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.addAll(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text;
    }

    /**
     * Returns the first match in depth-first order, checking the view itself before its children,
     * or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
