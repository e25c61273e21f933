/*
 * Checks that Tile, Badge and Streak survive a save and reload. Each check builds an item from a
 * fixed map, saves it under its name, loads it back under "testName", compares fields and then
 * deletes the reloaded copy. A check returns true only if every compared field matches.
 * runAllChecks runs the tile check, then badge, then streak. All three use the name "testName", so
 * a check that reaches its delete removes its item before the next check saves.
 */
package com.AlneDor.hijinks.Model;

import android.content.Context;

import java.util.HashMap;

public class RoundTripChecks {

    /**
     * The three results are discarded. Each check writes the key "testName" and then calls delete
     * on the reloaded item.
     */
    public static void runAllChecks(Context context) {
        checkTileRoundTrip(context);
        checkBadgeRoundTrip(context);
        checkStreakRoundTrip(context);

    }

    public static boolean checkBadgeRoundTrip(Context context) {

        HashMap<String, Object> details = new HashMap<>();
        details.put("name", "testName");
        details.put("title", "testTitle");
        details.put("text", "testText");
        details.put("image", "testImage");
        // The 38723 is boxed as an Integer, not a Long, so the reload covers an int-typed
        // lastUpdated.
        details.put("lastUpdated", 38723);
        // The two conditions have distinct non-zero counts, so a dropped or swapped entry shows up
        // in the comparison below.
        HashMap<String, Integer> conditions = new HashMap<>();
        conditions.put("thingName", 2);
        conditions.put("thingName2", 3);
        details.put("conditions", conditions);

        Badge badge = new Badge().fromMap(details, "testName");
        badge.saveWithKey(context, badge.name);
        Badge loadedBadge = new Badge().loadBadge("testName", context);
        // A mismatch only clears pass instead of returning, so the delete at the end still runs
        // whichever field differs.
        boolean pass = true;
        // Returning here skips delete, so the saved item is left in storage.
        if (loadedBadge == null) {
            return false;
        }

        if (!badge.name.equals(loadedBadge.name)) {
            pass = false;
        }

        if (!badge.title.equals(loadedBadge.title)) {
            pass = false;
        }


        if (!badge.text.equals(loadedBadge.text)) {
            pass = false;
        }


        if (!badge.image.equals(loadedBadge.image)) {
            pass = false;
        }


        if (badge.lastUpdated != loadedBadge.lastUpdated) {
            pass = false;
        }

        // An absent or empty conditions map fails the check. Otherwise each reloaded count must be
        // non-zero and equal to what was written: 2 for thingName and 3 for thingName2.
        if (loadedBadge.conditions != null && loadedBadge.conditions.size() != 0) {
            int thing1 = loadedBadge.conditions.get("thingName");
            int thing2 = loadedBadge.conditions.get("thingName2");
            if (thing1 == 0 || !(thing1 == conditions.get("thingName"))) {
                pass = false;
            }

            if (thing2 == 0 || !(thing2 == conditions.get("thingName2"))) {
                pass = false;
            }
        } else {
            pass = false;
        }
        loadedBadge.delete(context);
        return pass;
    }

    public static boolean checkStreakRoundTrip(Context context) {

        HashMap<String, Object> details = new HashMap<>();
        details.put("name", "testName");
        details.put("title", "testTitle");
        details.put("text", "testText");
        details.put("image", "testImage");
        details.put("lastUpdated", 38723);
        // The streak check uses its own condition keys: thingName3 with 2 and thingName4 with 3.
        HashMap<String, Integer> conditions = new HashMap<>();
        conditions.put("thingName3", 2);
        conditions.put("thingName4", 3);
        details.put("conditions", conditions);

        Streak item = new Streak().fromMap(details, "testName");
        item.saveWithKey(context, item.name);
        Streak loadedItem = new Streak().loadStreak("testName", context);
        boolean pass = true;
        if (loadedItem == null) {
            return false;
        }

        if (!item.name.equals(loadedItem.name)) {
            pass = false;
        }

        if (!item.title.equals(loadedItem.title)) {
            pass = false;
        }


        if (!item.text.equals(loadedItem.text)) {
            pass = false;
        }


        if (!item.image.equals(loadedItem.image)) {
            pass = false;
        }


        if (item.lastUpdated != loadedItem.lastUpdated) {
            pass = false;
        }

        if (loadedItem.conditions != null && loadedItem.conditions.size() != 0) {
            int thing1 = loadedItem.conditions.get("thingName3");
            int thing2 = loadedItem.conditions.get("thingName4");
            if (thing1 == 0 || !(thing1 == conditions.get("thingName3"))) {
                pass = false;
            }

            if (thing2 == 0 || !(thing2 == conditions.get("thingName4"))) {
                pass = false;
            }
        } else {
            pass = false;
        }
        loadedItem.delete(context);
        return pass;
    }

    public static boolean checkTileRoundTrip(Context context) {

        // No categories or rarity are put in, so the tile check covers only the five shared
        // fields. Tile.fromMap leaves rarity at 0 and categories null here.
        HashMap<String, Object> details = new HashMap<>();
        details.put("name", "testName");
        details.put("title", "testTitle");
        details.put("text", "testText");
        details.put("image", "testImage");
        details.put("lastUpdated", 38723);


        // Tile.fromMap takes the 38723 through its int branch, since the value is an Integer and
        // not a Long.
        Tile tile = new Tile().fromMap(details, "testName");
        tile.saveWithKey(context, tile.name);
        // loadFromPrefs returns null only when loading or converting throws, and that fails the
        // check at once.
        Tile loadedTile = new Tile().loadFromPrefs("testName", context);
        boolean pass = true;
        if (loadedTile == null) {
            return false;
        }

        if (!tile.name.equals(loadedTile.name)) {
            pass = false;
        }

        if (!tile.title.equals(loadedTile.title)) {
            pass = false;
        }


        if (!tile.text.equals(loadedTile.text)) {
            pass = false;
        }


        if (!tile.image.equals(loadedTile.image)) {
            pass = false;
        }


        if (tile.lastUpdated != loadedTile.lastUpdated) {
            pass = false;
        }

        loadedTile.delete(context);
        return pass;
    }


}
