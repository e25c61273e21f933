/*
 * Robolectric tests of the help screen. The board's help button starts HelpActivity, which shows
 * the title and help texts one to three, and a fourth text only when tier one is unlocked. Its
 * back button finishes it. shownTexts collects the strings on screen.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTestSupport {

    @Test
    public void helpButtonOnTheBoardOpensThreeHelpTextsAndBackCloses() {
        MainActivity board = startBoard().get();
        board.helpButton.performClick();
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the intent the board started, so it opens just as the button
        // would open it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        List<String> texts = shownTexts(help);
        assertTrue(texts.contains(help.getString(R.string.helpTitle)));
        assertTrue(texts.contains(help.getString(R.string.helpOne)));
        assertTrue(texts.contains(help.getString(R.string.helpTwo)));
        assertTrue(texts.contains(help.getString(R.string.helpThree)));
        // Without tier one the fourth text must be absent.
        assertFalse(texts.contains(help.getString(R.string.helpFour)));

        help.backButton.performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void tierOneAddsTheFourthHelpText() {
        unlockTierOne();
        // No intent is needed here; the unlocked tier alone adds the fourth text.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        List<String> texts = shownTexts(help);
        assertTrue(texts.contains(help.getString(R.string.helpThree)));
        assertTrue(texts.contains(help.getString(R.string.helpFour)));
    }
}
