/*
 * Tests the four-page intro. A new user moves from the loading screen through IntroActivity pages,
 * each started with a "position" extra, to the board. After that the user no longer counts as new,
 * and the loading screen goes straight to the board. Each page is also checked for its title in
 * landscape and for how back closes it. page builds one page at a given position, and tapLayer
 * finds the view whose click moves on.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.AlneDor.hijinks.Model.AppStorage;
import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTestSupport {
    /**
     * Indexed by position, from 0 to 3.
     */
    static final int[] TITLES = {R.string.introTitleOne, R.string.introTitleTwo, R.string.introTitleThree, R.string.introTitleFour};

    static IntroActivity page(int position) {
        Intent intent = new Intent(context(), IntroActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** The tap layer: the last plain View with a click listener in rootView. */
    static View tapLayer(IntroActivity page) {
        // Later matches overwrite earlier ones, so the last child of exactly class View with a
        // listener wins; subclasses such as buttons fail the getClass check. Returns null when
        // nothing matches, and the caller's performClick would then throw.
        View found = null;
        for (int i = 0; i < page.rootLayout.getChildCount(); i++) {
            View child = page.rootLayout.getChildAt(i);
            if (child.getClass() == View.class && child.hasOnClickListeners()) found = child;
        }
        return found;
    }

    @Test
    public void newUserTapsThroughFourPagesToTheBoardAndTheNextStartSkipsTheIntro() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Lets the loading screen's delayed start run, so the intent to the first page exists.
        idleFor(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int position = 0; position < 4; position++) {
            // Each page is built from the intent the previous one started, so it gets the real
            // position extra, from 0 up to 3.
            IntroActivity page = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            assertTrue(shownTexts(page).contains(page.getString(TITLES[position])));
            tapLayer(page).performClick();
            next = shadowOf(page).getNextStartedActivity();
            assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(position + 1, next.getIntExtra("position", -1));
        }
        // The page at position 4 has no title to check; on setup it starts the board at once.
        IntroActivity last = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        next = shadowOf(last).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Back on the board does not return to this blank page.
        assertTrue(last.isFinishing());

        ActivityController<MainActivity> board = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The board must finish loading before the new-user flag is read.
        waitFor(() -> board.get().progressBar.getVisibility() == View.GONE);
        assertFalse(AppStorage.isNewUser(context()));

        // A second loading screen now routes straight to MainActivity instead of the intro.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleFor(1000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyPageShowsItsTitleInLandscape() {
        // "+land" adds the landscape qualifier, and each page's isLandscape must follow it.
        RuntimeEnvironment.setQualifiers("+land");
        for (int position = 0; position < 4; position++) {
            IntroActivity page = page(position);
            assertTrue(page.isLandscape);
            assertTrue(shownTexts(page).contains(page.getString(TITLES[position])));
        }
    }

    @Test
    public void backButtonAndBackPressCloseAPageAndTheFirstPageHasNoBackButton() {
        // Only the first page hides its back button.
        assertEquals(View.GONE, page(0).backButton.getVisibility());

        IntroActivity second = page(1);
        assertTrue(second.backButton.isShown());
        second.backButton.performClick();
        assertTrue(second.isFinishing());

        IntroActivity third = page(2);
        // A system back press finishes a page just as the back button does.
        third.onBackPressed();
        assertTrue(third.isFinishing());
    }
}
