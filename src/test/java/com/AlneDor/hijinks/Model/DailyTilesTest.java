/*
 * Tests how the day's board tiles are drawn from tiles saved in preferences. storeTiles saves
 * numbered tiles with one rarity. Tile.generateTiles draws distinct tiles. Tile.getDailyTiles
 * draws 24 once a day, stamps tilesLastGenerated with the day's start and returns the same list
 * later that day. With fewer than 24 stored tiles it returns an empty list and saves neither key.
 */
package com.AlneDor.hijinks.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DailyTilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drawsTwentyFourDistinctTilesWeightedByRarity() {
        storeTiles("common", 24, 1);
        // 48 tiles are stored, 24 at each rarity, so the draw has to choose between them.
        storeTiles("rare", 24, 400);

        ArrayList<Tile> drawn = Tile.generateTiles(24, context);

        HashSet<String> names = new HashSet<>();
        int common = 0;
        for (Tile tile : drawn) {
            names.add(tile.name);
            if (tile.rarity == 1) common++;
        }
        // All 24 names differ, so no tile is drawn twice.
        assertEquals(24, names.size());
        // Weights 400 against 1: a rare tile turns up about once in 400 draws.
        assertTrue("common tiles drawn: " + common, common >= 20);
    }

    @Test
    public void keepsTheDaysTilesForTheRestOfTheDay() {
        storeTiles("tile", 30, 2);

        ArrayList<String> first = names(Tile.getDailyTiles(context));
        assertEquals(24, first.size());
        // The stamp is the start of today, not the current time.
        assertEquals(AppStorage.startOfDaySeconds(AppStorage.nowSeconds()), prefs().getLong("tilesLastGenerated", 0));

        // A second call the same day returns the same tiles in the same order.
        assertEquals(first, names(Tile.getDailyTiles(context)));
    }

    @Test
    public void fewerThanTwentyFourStoredTilesGiveNoBoardAndSaveNothing() {
        // One short of a full board.
        storeTiles("tile", 23, 1);

        assertTrue(Tile.getDailyTiles(context).isEmpty());
        assertFalse(prefs().contains("tilesLastGenerated"));
        assertFalse(prefs().contains("todaysTiles"));
    }

    private void storeTiles(String prefix, int count, int rarity) {
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> fields = new HashMap<>();
            fields.put("title", prefix + " " + i);
            fields.put("image", prefix + i + ".png");
            fields.put("rarity", rarity);
            fields.put("lastUpdated", 1);
            // Each tile is keyed by prefix and index, such as "tile0", with a title, image, rarity
            // and lastUpdated.
            new Tile().fromMap(fields, prefix + i).saveWithKey(context, prefix + i);
        }
    }

    private static ArrayList<String> names(ArrayList<Tile> tiles) {
        ArrayList<String> names = new ArrayList<>();
        for (Tile tile : tiles) names.add(tile.name);
        return names;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
