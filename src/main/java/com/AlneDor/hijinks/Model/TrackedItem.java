/*
 * Base for tiles, badges and streaks, storing each kind as one JSON object under the "tiles",
 * "badges" or "streaks" preference, keyed by item name. The three load methods parse the outer
 * object and then each entry, which may be a JSON string or a map. saveItem, saveWithKey and
 * delete each load a whole section, change one entry and write the section back, so entries loaded
 * as strings are written back as maps. Subclasses supply toMap, which toJson and saveWithKey
 * serialise.
 */
package com.AlneDor.hijinks.Model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class TrackedItem {

    public String name;
    public String title;
    public String text;
    public String image;
    public long lastUpdated;

    /**
     * Any non-string entry is cast to a map; one that is not a map throws and is left out. A
     * preference that does not parse leaves an empty map.
     */
    public static HashMap<String, Object> loadBadgeMap(Context context) {
        try {
            HashMap<String, Object> badgesMap = new HashMap<>();
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prefs.getString("badges", "{}");
            HashMap<String, Object> nestedMap = AppStorage.parseTypedMap(jsonString, "String", "Object");
            for (String key : nestedMap.keySet()) {
                try {
                    HashMap<String, Object> item = new HashMap<>();
                    if(nestedMap.get(key) instanceof String){
                        item = AppStorage.parseTypedMap((String) nestedMap.get(key), "String", "Object");
                    }
                    else if (nestedMap instanceof HashMap){
                        item = (HashMap<String, Object>) nestedMap.get(key);
                    }
                    badgesMap.put(key, item);
                } catch (Exception e) {

                }
            }
            return badgesMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Same parsing as loadBadgeMap, applied to the "streaks" preference.
     */
    public static HashMap<String, Object> loadStreakMap(Context context) {
        try {
            HashMap<String, Object> streaksMap = new HashMap<>();
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prefs.getString("streaks", "{}");
            HashMap<String, Object> nestedMap = AppStorage.parseTypedMap(jsonString, "String", "Object");
            for (String key : nestedMap.keySet()) {
                try {
                    HashMap<String, Object> item = new HashMap<>();
                    if(nestedMap.get(key) instanceof String){
                        item = AppStorage.parseTypedMap((String) nestedMap.get(key), "String", "Object");
                    }
                    else if (nestedMap instanceof HashMap){
                        item = (HashMap<String, Object>) nestedMap.get(key);
                    }
                    streaksMap.put(key, item);
                } catch (Exception e) {

                }
            }
            return streaksMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Same parsing as loadBadgeMap, applied to the "tiles" preference.
     */
    public static HashMap<String, Object> loadTileMap(Context context) {
        try {
            HashMap<String, Object> tilesMap = new HashMap<>();
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prefs.getString("tiles", "{}");
            HashMap<String, Object> nestedMap = AppStorage.parseTypedMap(jsonString, "String", "Object");
            for (String key : nestedMap.keySet()) {
                try {
                    HashMap<String, Object> item = new HashMap<>();
                    if(nestedMap.get(key) instanceof String){
                        item = AppStorage.parseTypedMap((String) nestedMap.get(key), "String", "Object");
                    }
                    else if (nestedMap instanceof HashMap){
                        item = (HashMap<String, Object>) nestedMap.get(key);
                    }
                    tilesMap.put(key, item);
                } catch (Exception e) {

                }
            }
            return tilesMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * section picks the stored kind. An unknown section, a missing name or an entry that is not a map gives
     * null.
     */
    public static HashMap<String, Object> loadItemData(Context context, String section, String name) {
        HashMap<String, Object> sectionMap = new HashMap<>();
        // A null section throws and gives null through the catch.
        try {
            if (section.equals("tiles")) {
                sectionMap = loadTileMap(context);
                return (HashMap<String, Object>) sectionMap.get(name);
            } else if (section.equals("badges")) {
                sectionMap = loadBadgeMap(context);
                return (HashMap<String, Object>) sectionMap.get(name);
            } else if (section.equals("streaks")) {
                sectionMap = loadStreakMap(context);
                return (HashMap<String, Object>) sectionMap.get(name);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Tiles and badges are stored as JSON strings, streaks as parsed maps; the load methods accept
     * both forms. Any other subclass leaves sectionMap null and nothing is written, and every
     * failure is swallowed.
     */
    public static void saveItem(TrackedItem item, Context context) {
        try {
            HashMap<String, Object> sectionMap = null;
            String key = null;
            if (item instanceof Tile) {
                key = "tiles";
                sectionMap = loadTileMap(context);
                sectionMap.put(item.name, item.toJson());
            } else if (item instanceof Badge) {
                key = "badges";
                sectionMap = loadBadgeMap(context);
                sectionMap.put(item.name, item.toJson());
            } else if (item instanceof Streak) {
                key = "streaks";
                sectionMap = loadStreakMap(context);
                sectionMap.put(item.name, AppStorage.parseTypedMap(item.toJson(), "String", "Object"));
            }

            if (sectionMap != null && key != null) {
                SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, AppStorage.toJson(sectionMap));
                editor.apply();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Removes the entry under this item's name from its section and rewrites the section. A class
     * matching none of the checks falls back to "tiles".
     */
    public void delete(Context context) {
        HashMap<String, Object> checkMap = loadTileMap(context);
        String key = "tiles";
        // isInstance on a freshly built object tests whether that kind is this class or a subclass
        // of it.
        if (getClass().isInstance(new Tile())) {
            key = "tiles";
        } else if (getClass().isInstance(new Badge())) {
            checkMap = loadBadgeMap(context);
            key = "badges";
        } else if (getClass().isInstance(new Streak())) {
            checkMap = loadStreakMap(context);
            key = "streaks";
        }
        //remove the item
        checkMap.remove(name);
        String json = AppStorage.toJson(checkMap);

        //save it
        SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, json);
        editor.apply();
    }

    public abstract HashMap<String, Object> toMap();

    /**
     * Stores toMap() under the given name rather than this.name, as a map instead of the JSON
     * string saveItem writes; the section is chosen as in delete.
     */
    public void saveWithKey(Context context, String name) {
        HashMap<String, Object> checkMap = loadTileMap(context);
        String checkKey = "tiles";
        if (getClass().isInstance(new Tile())) {
            checkKey = "tiles";
        } else if (getClass().isInstance(new Badge())) {
            checkKey = "badges";
            checkMap = loadBadgeMap(context);
        } else if (getClass().isInstance(new Streak())) {
            checkKey = "streaks";
            checkMap = loadStreakMap(context);
        }
        checkMap.put(name, this.toMap());

        //save it
        String json = AppStorage.toJson(checkMap);
        SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(checkKey, json);
        editor.apply();
    }

    /**
     * The form saveItem stores for each item.
     */
    public String toJson() {
        return AppStorage.toJson(toMap());
    }


}
