/*
 * Drives the intro slider under Robolectric through its three exits: a first launch with skip, the
 * next button, and an opening from the menu. Each test starts the slider with the shared start
 * helper, clicks one button, reads the screens it started with nextScreen, and checks that the
 * slider is finishing. The first test also covers state that outlives one activity: after skip, a
 * second start forwards to the main screen by itself.
 */
package com.belriro.shop.sasamalaysia.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntroSliderTest extends AppTestCase {
    @Test
    public void firstLaunchShowsFiveSlidesThenSkipGoesToTheMainScreenOnce() {
        IntroSlider intro = start(IntroSlider.class);
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // The pager and the dot row must agree, with five pages and five dot views.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) intro.findViewById(R.id.layoutDots)).getChildCount());
        // Moving to slide 3 first shows that skip works from a middle slide, not only from the
        // last one.
        pager.setCurrentItem(3);
        intro.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // This second start sees the first launch already recorded by the skip above, so it
        // forwards to the main screen with no click.
        IntroSlider again = start(IntroSlider.class);
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void nextOpensRegistrationOverTheMainScreen() {
        IntroSlider intro = start(IntroSlider.class);
        // On the first slide, next goes straight to registration rather than to slide 2.
        intro.findViewById(R.id.btn_next).performClick();
        // Most recent first: registration was started over the main screen.
        assertEquals(RegisterPageViewController.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fromTheMenuItOnlyCloses() {
        // The from_menu extra opens the slider as a page viewed again from the app's menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroSlider.class).putExtra("from_menu", true);
        IntroSlider intro = start(IntroSlider.class, intent);
        assertEquals(View.GONE, intro.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.introSliderCloseButton).getVisibility());
        // In menu mode skip is relabelled Close and is the only way out left, since next and the
        // close icon are hidden.
        assertEquals("Close", ((Button) intro.findViewById(R.id.btn_skip)).getText().toString());
        intro.findViewById(R.id.btn_skip).performClick();
        assertTrue(intro.isFinishing());
        // Closing from the menu starts no screen; the slider just finishes and returns to whatever
        // opened it.
        assertNull(shadowOf(intro).getNextStartedActivity());
        // isFirstTimeLaunch still reports true, so closing from the menu leaves the first-launch
        // flag untouched.
        assertTrue(new SessionManager().isFirstTimeLaunch(intro));
    }
}
