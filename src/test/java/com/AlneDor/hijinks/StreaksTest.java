/*
 * Follows streaks from the board to the streaks screen. The first test signs in with tier one
 * unlocked and marks the outdoors, food and chaos tile, which brings in a "Fresh air" streak card.
 * After the card is dismissed, the streaks screen must list that streak but not "Daily snacker".
 * The second test writes a bingo train straight to storage and checks that the day count appears
 * only once the train spans two days.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.TileCardView;
import com.AlneDor.hijinks.Model.UITile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StreaksTest extends AppTestSupport {

    @Test
    public void aCompletedStreaksCardComesInAndTheStreaksScreenListsIt() {
        // With tier one unlocked and a user signed in, the streaks button opens StreaksActivity
        // directly, as SignInTest also shows.
        unlockTierOne();
        FirebaseAuth.getInstance().signInAs("u1");
        MainActivity board = startBoard().get();

        TileCardView card = toggleTile(board,
                boardTile(board, "outdoors", "food", "chaos"));
        assertEquals("New streak: Fresh air", card.bottomLabel.getText().toString());
        card.tileContainer.performClick();
        // The card leaves through an animation, so this polls until nothing is zoomed or animating
        // before checking that the card has left.
        waitFor(() -> board.zoomedCard == null && !board.animating);
        assertNull(card.getParent());
        assertTrue(board.cardViews.isEmpty());

        board.streaksButton.performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(StreaksActivity.class.getName(), next.getComponent().getClassName());
        StreaksActivity streaks = Robolectric.buildActivity(StreaksActivity.class, next).setup().get();
        assertTrue(shownTexts(streaks).contains("Fresh air"));
        assertFalse(shownTexts(streaks).contains("Daily snacker"));
    }

    @Test
    public void theStreaksScreenShowsTheDaysWithBingoOnlyOnceTheTrainHasMoreThanOneDay() {
        startBoard();
        long now = AppStorage.nowSeconds();
        HashMap<Integer, Long> train = new HashMap<>();
        train.put(0, now);
        AppStorage.saveBingoTrain(train, context());
        StreaksActivity oneDay = Robolectric.buildActivity(StreaksActivity.class).setup().get();
        assertEquals(0, oneDay.streakLayout.getChildCount());

        // Moving the first entry back 24*60*60 = 86400 s and adding one at now gives a two-day
        // train, which the screen shows as "2 Bingo's".
        train.put(0, now - 24 * 60 * 60);
        train.put(1, now);
        AppStorage.saveBingoTrain(train, context());
        StreaksActivity twoDays = Robolectric.buildActivity(StreaksActivity.class).setup().get();
        assertTrue(shownTexts(twoDays).contains("2 Bingo's"));
        ImageView image = (ImageView) ((RelativeLayout) twoDays.streakLayout.getChildAt(0)).getChildAt(0);
        // The first row's image is filled in after setup, so the test passes only once a drawable
        // arrives.
        waitFor(() -> image.getDrawable() != null);
    }
}
