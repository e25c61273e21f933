/*
 * Stores tile definitions as JSON in the default shared preferences and draws a daily set from
 * them. getStoredTiles parses the "tiles" entry into Tile objects. generateTiles picks tiles at
 * random, weighted by rarity. When it gets a full set, it saves that set under "todaysTiles" and
 * the day's start under "tilesLastGenerated". getDailyTiles returns the saved set on the same day
 * and regenerates on first use or on a new day. fromMap and toMap convert a tile to and from a
 * map; fromMap skips any field whose value is missing or of the wrong type.
 */
package com.AlneDor.hijinks.Model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a Bingo tile with categories and rarity.
 */
public class Tile extends TrackedItem {

    /**
     * Null when the source map had no list; getSearchTerms then returns an empty list.
     */
    public ArrayList<String> categories;
    /**
     * Sets the draw weight as 400 / rarity, so lower values are drawn more often. A value of 0
     * leaves the tile out of draws.
     */
    public int rarity;

    /**
     * Loads all stored tiles from preferences.
     * @param context Activity context
     * @return map of tile names to Tile objects
     */
    public static HashMap<String, Tile> getStoredTiles(Context context) {

        try {
            HashMap<String, Tile> tiles = new HashMap<>();
            // Each key is a tile name and each value a nested map. A missing "tiles" entry parses
            // as "{}" and gives an empty result.
            HashMap<String, Object> tileStorage = AppStorage.parseTypedMap(PreferenceManager.getDefaultSharedPreferences(context).getString("tiles", "{}"), "String", "Object");

            for (String key : tileStorage.keySet()) {
                // An entry that is not a map, or that fails to convert, is printed and skipped, so
                // one bad entry doesn't drop the rest. A failure parsing the whole store returns
                // an empty map.
                try {
                    HashMap<String, Object> doc = (HashMap<String, Object>) tileStorage.get(key);
                    if (doc.size() != 0) {
                        tiles.put(key, new Tile().fromMap(doc, key));
                    } else {
                        tiles.put(key, new Tile().fromMap((HashMap<String, Object>) tileStorage.get(key), key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return tiles;

        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Returns today's tiles or generates them if needed.
     * @param context Activity context
     * @return list of daily tiles
     */
    public static ArrayList<Tile> getDailyTiles(Context context) {
        // Holds the start-of-day seconds saved by generateTiles; 0 means no set has been saved
        // yet.
        long tilesLastGenerated = PreferenceManager.getDefaultSharedPreferences(context).getLong("tilesLastGenerated", 0);
        if (tilesLastGenerated == 0) {
            //If they've never generated tiles before, generate tiles.
            return generateTiles(24, context);
        }

        // Both sides are reduced to their day start, so any time later on the same day gives 0 and
        // any later day gives a positive difference.
        long timeDiff = AppStorage.startOfDaySeconds(AppStorage.nowSeconds()) - AppStorage.startOfDaySeconds(tilesLastGenerated);

        if (timeDiff > 0) {
            //If the tiles were last generated before today, generate new ones
            return generateTiles(24, context);
        } else {
            //Otherwise, load current set of tiles.
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString("todaysTiles", "{}");
            HashMap<String, Object> todaysTiles = AppStorage.parseTypedMap(json, "String", "Object");
            ArrayList<Tile> tiles = new ArrayList<>();
            // The keys are the indexes "0" to size-1 that generateTiles wrote, each holding one
            // tile's JSON string. An entry that fails to parse is skipped, so the list can be
            // shorter than the stored count.
            for (int i = 0; i < todaysTiles.size(); i++) {
                try {
                    HashMap<String, Object> tableData = AppStorage.parseTypedMap((String) todaysTiles.get(i+""), "String", "Object");
                    String name = (String) tableData.get("name");
                    tiles.add(new Tile().fromMap(tableData, name));
                } catch (Exception e) {

                }
            }
            return tiles;
        }
    }

    /**
     * Generates the daily set of tiles.
     * @param amount number of tiles to generate
     * @param context Activity context
     * @return list of generated tiles
     */
    public static ArrayList<Tile> generateTiles(int amount, Context context) {
        // With fewer stored tiles than amount, an empty list comes back and nothing is saved, so
        // getDailyTiles generates again on its next call.
        HashMap<String, Tile> tiles = getStoredTiles(context);
        if (tiles.size() < amount) {
            return new ArrayList<>();
        }
        int totalRarity = 0;

        HashMap<int[], Tile> weightedTileRanges = new HashMap<>();

        for (String key : tiles.keySet()) {
            try {
                Tile tile = tiles.get(key);
                // Each tile gets a range of width 400 / rarity, laid end to end. For rarities 1, 2
                // and 4 the ranges are (0,400], (400,600] and (600,700], with totalRarity 700. A
                // rarity of 0 throws and is caught, so that tile gets no range.
                int weight = 400 / tile.rarity;
                int startNumber = totalRarity;
                totalRarity = totalRarity + weight;
                int endNumber = totalRarity;
                weightedTileRanges.put(new int[]{startNumber, endNumber}, tile);

            } catch (Exception e) {

            }
        }
        ArrayList<Tile> dailyTiles = new ArrayList<>();
        int tries = 0;
        // At most one range holds a drawn number, since the lower end of each range is excluded. A
        // tile already chosen is not added again, and that draw just counts as a try. After 2000
        // draws the loop stops even if the set is short.
        while (dailyTiles.size() < 24 && tries < 2000) {
            int randomInt = AppStorage.randomInt(totalRarity);
            for (int[] weightRange : weightedTileRanges.keySet()) {
                int weightMin = weightRange[0];
                int weightMax = weightRange[1];
                if (randomInt > weightMin && randomInt <= weightMax) {
                    Tile tile = weightedTileRanges.get(weightRange);
                    if (!dailyTiles.contains(tile)) {
                        dailyTiles.add(tile);
                        break;

                    }
                }
            }
            tries++;
        }

        AppStorage.shuffleList(dailyTiles);


        // Only a full set is persisted. A short set is still returned but not saved, so the next
        // getDailyTiles call generates again.
        if (dailyTiles.size() == amount) {
            long todaysStartTimeStamp = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
            SharedPreferences.Editor saver = PreferenceManager.getDefaultSharedPreferences(context).edit();
            saver.putLong("tilesLastGenerated", todaysStartTimeStamp);
            saver.apply();

            int i = 0;
            HashMap<String, Object> todaysTiles = new HashMap<>();
            for (Tile tile : dailyTiles) {
                // The index keys "0", "1" and so on are what getDailyTiles reads back. Each value
                // is the tile's JSON string, so the saved map nests JSON inside JSON.
                todaysTiles.put(i + "", tile.toJson());
                i++;

            }


            saver.putString("todaysTiles", AppStorage.toJson(todaysTiles));
            saver.apply();
        }
        // customImage.jpg is removed on every call that gets past the stored-count check, whether
        // or not the set was saved.
        File file = new File(ImageLoader.getImagePath("customImage.jpg", context));
        file.delete();

        return dailyTiles;
    }

    /**
     * Converts the tile to a map including categories and rarity.
     * @return map representation of the tile
     */
    @Override
    public HashMap<String, Object> toMap() {
        // Writes the same keys that fromMap reads, so this output can be passed back to fromMap
        // with the name as key.
        HashMap<String, Object> details = new HashMap<>();
        details.put("name", name);
        details.put("title", title);
        details.put("text", text);
        details.put("image", image);
        details.put("lastUpdated", lastUpdated);
        details.put("categories", categories);
        details.put("rarity", rarity);

        return details;
    }

    /**
     * @return list of search terms for this tile
     */
    public ArrayList<String> getSearchTerms(){
        // A null categories list makes the loop throw. The catch then returns an empty list, which
        // drops the name too.
        try{
            ArrayList<String> searchTerms = new ArrayList<>();
            searchTerms.add(name);
            for(String category: categories){
                searchTerms.add(category);
            }
            return searchTerms;
        }catch(Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Populates the Tile from a map.
     * @param doc map containing tile data
     * @param key tile name
     * @return populated Tile
     */
        public Tile fromMap(HashMap<String, Object> doc, String key) {

            try{
                // The name always comes from key, never from a "name" entry in doc.
                name = key;

                try{
                    if(doc.get("title") != null){
                        if(doc.get("title") instanceof String){
                            this.title = (String) doc.get("title") ;
                        }
                    }
                }catch(Exception e){
                }
                try{
                    if(doc.get("text") != null){
                        if(doc.get("text") instanceof String){
                            this.text = (String) doc.get("text") ;
                        }
                    }
                }catch(Exception e){
                }

                try{
                    if(doc.get("image") != null){
                        if(doc.get("image") instanceof String){
                            this.image = (String) doc.get("image") ;
                        }
                    }
                }catch(Exception e){
                }

                // A Long is taken as is and an Integer is widened. Any other type makes both casts
                // throw, which leaves lastUpdated unchanged.
                try{
                    if(doc.get("lastUpdated") != null){
                        if(doc.get("lastUpdated") instanceof Long){

                            this.lastUpdated = (long) doc.get("lastUpdated") ;
                        } else {
                            this.lastUpdated = (int) doc.get("lastUpdated") ;
                        }
                    }
                }catch(Exception e){
                    try {
                        this.lastUpdated = (int) doc.get("lastUpdated");
                    }catch(Exception e2){}
                }

                try{
                    if(doc.get("categories") != null){
                        if(doc.get("categories") instanceof ArrayList){
                            this.categories = (ArrayList<String>) doc.get("categories");
                        }
                    }
                }catch(Exception e){
                }


                try{
                    if(doc.get("rarity") != null){
                        // Only an Integer is accepted; a Long or other number leaves rarity
                        // unchanged, which is 0 on a new Tile.
                        if(doc.get("rarity") instanceof Integer){
                            this.rarity = (int) doc.get("rarity");

                        }
                    }
                }catch(Exception e){
                }



            // Returns this same object, filled in place, not a copy.
            return this;

            }catch(Exception e){
                return null;
            }
        }

    /**
     * Loads a tile from preferences by key.
     * @param key tile name
     * @param context Activity context
     * @return tile or null
     */
    public Tile loadFromPrefs(String key, Context context) {
        try {
            // Any exception while loading or converting gives null instead of a tile.
            HashMap<String, Object> doc = loadItemData(context, "tiles", key);

            return fromMap(doc, key);
        } catch (Exception ignored) {
            return null;
        }
    }
}
