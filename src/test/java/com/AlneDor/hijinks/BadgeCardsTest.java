/*
 * Follows badge cards from marking a tile on the board. With tier one, a badge card that is sent
 * on joins the cards row, can be zoomed again from there, and leaves the row once its tile is
 * unmarked. Back pressed after a card has landed must finish the board. Without tier one, the card
 * is dismissed rather than stored, yet the badge still counts toward its streak, and unmarking
 * takes that count back.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.AlneDor.hijinks.Model.Streak;
import com.AlneDor.hijinks.Model.TileCardView;
import com.AlneDor.hijinks.Model.UITile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeCardsTest extends AppTestSupport {

    @Test
    public void markingAFoodTileEarnsABadgeCardThatJoinsTheRowZoomsAndLeavesOnUnmark() {
        unlockTierOne();
        MainActivity board = startBoard().get();
        // The tile must be food and not outdoors; the test expects Snack master alone from marking
        // it.
        UITile food = boardTile(board, "food", "outdoors");

        TileCardView badgeCard = toggleTile(board, food);
        assertEquals("New badge: Snack master", badgeCard.bottomLabel.getText().toString());

        // Sent on, the card lands in the cards row; the streak the badge completed comes in next.
        badgeCard.tileContainer.performClick();
        // Waits for the next card, the streak card, to replace the badge card and get its label.
        waitFor(() -> board.zoomedCard != badgeCard && board.zoomedCard.bottomLabel != null);
        assertEquals(1, board.cardViews.size());
        TileCardView rowCard = board.cardViews.get(0);
        assertEquals(View.VISIBLE, rowCard.getVisibility());
        // The landed card must be the first child of buttonsContainer and must be the one held in
        // cardViews.
        assertEquals(rowCard, board.buttonsContainer.getChildAt(0));
        assertEquals("badge_snack_master", rowCard.tileData.name);
        assertEquals("New streak: Daily snacker", board.zoomedCard.bottomLabel.getText().toString());
        board.zoomedCard.tileContainer.performClick();
        waitFor(() -> board.zoomedCard == null);

        // A tap on the row card zooms it again, this time with its title and plain badge name
        // instead of the "New badge" text.
        rowCard.tileContainer.performClick();
        waitFor(() -> board.zoomedCard != null && board.zoomedCard.bottomLabel != null);
        assertEquals("Logged a food moment", board.zoomedCard.titleLabel.getText().toString());
        assertEquals("Snack master", board.zoomedCard.bottomLabel.getText().toString());
        // The zoomed card closes when the card itself is tapped, not only its tileContainer.
        board.zoomedCard.performClick();
        waitFor(() -> board.zoomedCard == null);

        // Unmarking brings in no card and takes the badge card out of both cardViews and
        // buttonsContainer.
        assertNull(toggleTile(board, food));
        assertTrue(board.cardViews.isEmpty());
        assertEquals(0, board.buttonsContainer.getChildCount());
    }

    @Test
    public void backAfterABadgeCardHasLandedInTheRowLeavesTheBoard() {
        unlockTierOne();
        MainActivity board = startBoard().get();
        // The outdoors tile completes the Fresh air streak; the chaos tile then earns Survivor
        // with nothing queued behind it, as it is no sweet tile that could complete Cuddles.
        toggleTile(board, boardTile(board, "outdoors", "food", "chaos")).tileContainer.performClick();
        waitFor(() -> board.zoomedCard == null);
        TileCardView badgeCard = toggleTile(board, boardTile(board, "chaos", "food", "outdoors", "sweet"));
        assertEquals("New badge: Survivor", badgeCard.bottomLabel.getText().toString());

        badgeCard.tileContainer.performClick();
        // Back is pressed only after the card has left its zoom and no animation is running, so it
        // must finish the board rather than close a card.
        waitFor(() -> badgeCard.getParent() == null && !board.animating);
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void withoutTierOneTheIncomingBadgeCardIsDismissedAndUnmarkingStillStepsItsStreakBack() {
        MainActivity board = startBoard().get();
        UITile food = boardTile(board, "food", "outdoors");
        TileCardView badgeCard = toggleTile(board, food);
        assertEquals("New badge: Snack master", badgeCard.bottomLabel.getText().toString());

        badgeCard.tileContainer.performClick();
        // Without tier one the tap dismisses the card: it ends with no parent and never joins
        // cardViews.
        waitFor(() -> board.zoomedCard == null && !board.animating);
        assertNull(badgeCard.getParent());
        assertTrue(board.cardViews.isEmpty());
        // The badge still counts once toward the streak even though its card was not stored.
        assertEquals(1, snackStreakProgress(board));

        toggleTile(board, food);
        assertEquals(0, snackStreakProgress(board));
    }

    private static int snackStreakProgress(MainActivity board) {
        // Reads the Snack master entry from the progress map of streak_snack_daily; if the entry
        // is missing, unboxing it to int throws.
        return Streak.getStreakProgress(Streak.getStreak("streak_snack_daily", board), board).get("badge_snack_master");
    }
}
