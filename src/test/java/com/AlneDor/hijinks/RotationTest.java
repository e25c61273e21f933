/*
 * Checks that the board and the help, streaks and intro screens come through a turn from portrait
 * to landscape. openAndRotate sets portrait qualifiers before setup. rotate then asserts portrait,
 * switches the qualifiers to landscape and pushes a configuration change through the same
 * controller. The board test marks tile 1 first and checks the grid, the marks and the overlays
 * afterwards; each other screen must show its title exactly once.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.AlneDor.hijinks.Model.UITile;
import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RotationTest extends AppTestSupport {

    /** Opens the screen in portrait, then turns the device to landscape. */
    private static <T extends ReloadableActivity> T openAndRotate(Class<T> screen, Intent intent) {
        // Set before the screen is built, because rotate asserts that isLandscape starts out
        // false.
        RuntimeEnvironment.setQualifiers("+port");
        return rotate(Robolectric.buildActivity(screen, intent).setup());
    }

    private static <T extends ReloadableActivity> T rotate(ActivityController<T> controller) {
        assertFalse(controller.get().isLandscape);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Lets work posted during the change run before isLandscape is read.
        idleFor(100);
        assertTrue(controller.get().isLandscape);
        return controller.get();
    }

    @Test
    public void boardKeepsItsTilesAndAMarkedTileAfterRotation() {
        ActivityController<MainActivity> controller = startBoard();
        MainActivity board = controller.get();
        toggleTile(board, board.tilesByNumber.get(1));

        // Robolectric keeps the same instance only when the activity handles the change itself, so
        // the fields read below reflect the rotated state rather than a fresh activity.
        assertTrue(rotate(controller) == board);
        assertEquals(25, board.bingoGridView.getChildCount());
        assertTrue(board.bingoTiles.contains(1));
        UITile tile = board.tilesByNumber.get(1);
        assertEquals(board.bingoGridView, tile.getParent());
        assertEquals(View.VISIBLE, tile.overlayImage.getVisibility());
        assertEquals(View.GONE, board.tilesByNumber.get(2).overlayImage.getVisibility());
    }

    @Test
    public void helpStreaksAndIntroPagesRebuildInLandscape() {
        HelpActivity help = openAndRotate(HelpActivity.class, null);
        // Requiring exactly one occurrence, not mere presence, catches content that the rebuild
        // added a second time.
        assertEquals(1, Collections.frequency(shownTexts(help), help.getString(R.string.helpOne)));

        StreaksActivity streaks = openAndRotate(StreaksActivity.class, null);
        assertEquals(1, Collections.frequency(shownTexts(streaks), streaks.getString(R.string.streakTitle)));
        assertTrue(shownTexts(streaks).contains(streaks.getString(R.string.explainTextView)));

        // The extra "position" 2 picks the page whose title is introTitleThree.
        Intent third = new Intent(context(), IntroActivity.class).putExtra("position", 2);
        IntroActivity page = openAndRotate(IntroActivity.class, third);
        assertEquals(1, Collections.frequency(shownTexts(page), page.getString(R.string.introTitleThree)));
    }
}
