/*
 * Exercises the splash screen. It shows the splash drawable and, for a new user, opens the intro
 * after one second and finishes itself. For a returning user, a tap on the root view opens the
 * board at once, and the timer that runs out later starts nothing.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashOpensTheIntroForANewUserAfterASecondAndTheBoardOnATapForAReturningUser() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.backgroundView);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        // At 900 ms nothing has started yet; the further 100 ms that reaches one second brings the
        // intro.
        idleFor(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash leaves the back stack, so back on the next screen leaves the app.
        assertTrue(splash.isFinishing());

        notNewUser();
        // This splash is tapped without waiting on its timer, so the board must come from the tap
        // alone.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        again.findViewById(R.id.rootView).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The second that runs out after the tap opens nothing more.
        idleFor(1000);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
