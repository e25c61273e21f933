/*
 * Checks the content sync that runs when the board opens. The board must store the server's tiles,
 * badges and streaks, fetch their images, and build 25 cells from 24 tile entries. If the sync
 * fails, the stored content is kept untouched and the board still opens. The board keeps its tile
 * draw within a day and draws again once tilesLastGenerated falls before today.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.Badge;
import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.Streak;
import com.AlneDor.hijinks.Model.Tile;
import com.AlneDor.hijinks.Model.UITile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest extends AppTestSupport {

    @Test
    public void openingTheBoardStoresTheServersContentAndBuildsTheBoardFromIt() {
        MainActivity board = startBoard().get();

        // These counts are what the test expects the server to answer: 36 tiles, 4 badges and 3
        // streaks.
        assertEquals(36, Tile.getStoredTiles(board).size());
        assertEquals(4, Badge.loadBadges(board).size());
        assertEquals(3, Streak.getAllStreaks(board).size());
        for (Tile tile : Tile.getStoredTiles(board).values()) {
            assertTrue(new File(ImageLoader.getImagePath(tile.image, board)).exists());
        }
        // bingo.png is fetched along with the tile images even though no tile names it.
        assertTrue(new File(ImageLoader.getImagePath("bingo.png", board)).exists());

        assertEquals(25, board.tilesByNumber.size());
        // One of the 25 cells has no tile entry, so entriesByNumber holds 24.
        assertEquals(24, board.entriesByNumber.size());
        UITile first = board.tilesByNumber.get(1);
        // Images are set on the views after loading, so the test waits for the drawable instead of
        // asserting it at once.
        waitFor(() -> first.tileImage.getDrawable() != null);
    }

    @Test
    public void aFailedSyncKeepsTheStoredContentAndTheBoardStillOpens() {
        // The first start stores the content; the saved strings are then compared after a sync
        // that cannot reach the server.
        startBoard();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        String tiles = prefs.getString("tiles", null);
        String badges = prefs.getString("badges", null);
        String streaks = prefs.getString("streaks", null);
        server.stop();

        MainActivity board = startBoard().get();

        assertEquals(tiles, prefs.getString("tiles", null));
        assertEquals(badges, prefs.getString("badges", null));
        assertEquals(streaks, prefs.getString("streaks", null));
        assertEquals(24, board.entriesByNumber.size());
        assertEquals(25, board.tilesByNumber.size());
    }

    @Test
    public void theBoardKeepsItsTilesForTheDayAndDrawsNewOnesOnceTheDayIsOver() {
        HashMap<Integer, String> first = tileNames(startBoard().get());
        assertEquals(24, first.size());

        assertEquals(first, tileNames(startBoard().get()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        long today = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
        // Moves the last draw back to the start of the day before, so the next board start treats
        // the day as over.
        prefs.edit().putLong("tilesLastGenerated", AppStorage.startOfDaySeconds(today - 86400)).commit();
        HashMap<Integer, String> next = tileNames(startBoard().get());

        assertEquals(24, next.size());
        // The new draw must differ from the first; the same 24 names in the same places would fail
        // this.
        assertNotEquals(first, next);
        // The redraw records today's start of day as tilesLastGenerated.
        assertEquals(today, prefs.getLong("tilesLastGenerated", 0));
    }

    private static HashMap<Integer, String> tileNames(MainActivity board) {
        // Maps each board number to its tile name, so two draws can be compared with equals.
        HashMap<Integer, String> names = new HashMap<>();
        board.entriesByNumber.forEach((number, tile) -> names.put(number, tile.name));
        return names;
    }
}
