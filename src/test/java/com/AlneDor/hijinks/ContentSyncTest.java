package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.AlneDor.hijinks.Model.Badge;
import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.Streak;
import com.AlneDor.hijinks.Model.Tile;
import com.AlneDor.hijinks.Model.UITile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest extends AppTestSupport {

    @Test
    public void openingTheBoardStoresTheServersContentAndBuildsTheBoardFromIt() {
        MainActivity board = startBoard().get();

        assertEquals(36, Tile.getStoredTiles(board).size());
        assertEquals(4, Badge.loadBadges(board).size());
        assertEquals(3, Streak.getAllStreaks(board).size());
        for (Tile tile : Tile.getStoredTiles(board).values()) {
            assertTrue(new File(ImageLoader.getImagePath(tile.image, board)).exists());
        }
        assertTrue(new File(ImageLoader.getImagePath("bingo.png", board)).exists());

        assertEquals(25, board.tilesByNumber.size());
        assertEquals(24, board.entriesByNumber.size());
        UITile first = board.tilesByNumber.get(1);
        waitFor(() -> first.tileImage.getDrawable() != null);
    }
}
