/*
 * Streaks are tracked items whose conditions map each condition name to a required count. The
 * counts reached so far are stored apart, under the streaksProgress preference, as a map from
 * streak name to a JSON string of condition counts. updateStreaks raises counts for the conditions
 * just met and undoStreaks lowers them, while getCompletedStreaks lists streaks whose every count
 * meets its requirement. updateStreaks and getCompletedStreaks compare local midnights, so a gap
 * of more than one day since dateOfStreakModify sends the progress back to zero.
 */
package com.AlneDor.hijinks.Model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Streak extends TrackedItem {
    /**
     * Local-midnight seconds set by updateStreaks on expiry or full completion; 0 turns the expiry
     * checks off.
     */
    public long dateOfStreakModify;
    public HashMap<String, Integer> conditions = new HashMap<>();

    public static ArrayList<Streak> updateStreaks(ArrayList<String> conditions, Context context) {
        ArrayList<Streak> returnStreaks = new ArrayList<>();
        ArrayList<Streak> streaks = getAllStreaks(context);
        HashMap<String, HashMap<String, Integer>> newStreakProgress = new HashMap<>();
        for(Streak streak: streaks) {
            HashMap<String, Integer> streakProgress = getStreakProgress(streak, context);
            boolean streakExpired = false;
            // A streak last modified yesterday differs by 86400 and stays live, while one from two
            // days back is expired and restamped with today.
            if (streak.dateOfStreakModify > 0 && AppStorage.startOfDaySeconds(AppStorage.nowSeconds()) - AppStorage.startOfDaySeconds(streak.dateOfStreakModify) > 60 * 60 * 24) {
                streak.dateOfStreakModify = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
                TrackedItem.saveItem(streak, context);
                streakExpired = true;
            }
            boolean streakModified = false;
            int fullConditionsMet = 0;
            // Loops over the stored progress keys, not the conditions map; a key with no required
            // count unboxes null, throws, and is skipped by the catch.
            for(String condition: streakProgress.keySet()) {
                try {
                    int requiredProgress = streak.conditions.get(condition);
                    int currentProgress = streakProgress.get(condition);
                    if(streakExpired) {
                        streakModified = true;
                        streakProgress.put(condition, 0);
                        currentProgress = 0;
                    }
                    // A listed condition gains one step per call and stops at its requirement; a
                    // count that already equals it is left alone.
                    if (conditions.contains(condition) && currentProgress != requiredProgress) {
                        int newProgress = currentProgress + 1;
                        streakProgress.put(condition, newProgress);
                        if (newProgress == requiredProgress) {
                            fullConditionsMet++;
                        }
                        streakModified = true;
                    }
                    // Uses the count from before this call's increment, so an earlier completion
                    // is counted here and a new one only above, never both. Example: required a=2,
                    // b=1, progress a=1, b=1, conditions [a]: a rises to 2 and counts above, b
                    // counts here, giving 2 of 2.
                    if (currentProgress >= requiredProgress) {
                        fullConditionsMet++;
                    }
                } catch(Exception e) { }
            }
            if(streakModified) {
                newStreakProgress.put(streak.name, streakProgress);
                // A streak is returned only by the call that changed it and left every condition
                // met; a complete streak whose counts sit at their requirements is not returned
                // again.
                if (fullConditionsMet == streakProgress.size()) {
                    returnStreaks.add(streak);
                }
            }
            // Any fully met streak, including one with no progress entries, is restamped with
            // today and saved, which pushes its expiry back while it stays complete.
            if(fullConditionsMet >= streakProgress.size()) {
                streak.dateOfStreakModify = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
                TrackedItem.saveItem(streak, context);
            }
        }
        // Progress is saved after the loop, one read-modify-write per changed streak.
        for(String name: newStreakProgress.keySet()) {
            saveStreakProgress(name, newStreakProgress.get(name), context);
        }
        return returnStreaks;
    }

    /**
     * Each stored value may be a nested JSON object or a JSON string holding one; other values and
     * entries whose parsing throws are skipped, and unreadable preference text gives an empty
     * list.
     */
    public static ArrayList<Streak> getAllStreaks(Context context) {
        try {
            ArrayList<Streak> streaks = new ArrayList<>();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            HashMap<String, Object> streaksMap = AppStorage.parseTypedMap(sharedPrefs.getString("streaks", "{}"), "String", "Object");
            for(String name: streaksMap.keySet()) {
                try {
                    HashMap<String, Object> streakMap = null;
                    if (streaksMap.get(name) instanceof HashMap) {
                        streakMap = (HashMap<String, Object>) streaksMap.get(name);
                    } else if (streaksMap.get(name) instanceof String) {
                        streakMap = AppStorage.parseTypedMap((String) streaksMap.get(name), "String", "Object");
                    }
                    if (streakMap == null) {
                        continue;
                    }
                    Streak streak;
                    // An empty parsed map falls back to the raw value. That cast succeeds only for
                    // an empty nested map, so an empty-string entry throws and is skipped.
                    if (streakMap.size() != 0) {
                        streak = new Streak().fromMap(streakMap, name);
                    } else {
                        streak = new Streak().fromMap((HashMap<String, Object>) streaksMap.get(name), name);
                    }
                    streaks.add(streak);
                } catch(Exception e) { }
            }
            return streaks;
        } catch(Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A streak counts as completed when every progress entry meets its requirement, so one with no
     * progress entries counts too.
     */
    public static ArrayList<Streak> getCompletedStreaks(Context context) {
        ArrayList<Streak> streaks = new ArrayList<>();
        for(Streak streak: getAllStreaks(context)) {
            HashMap<String, Integer> streakProgress = getStreakProgress(streak, context);
            int progressMetCount = 0;
            for(String progressType: streakProgress.keySet()) {
                try {
                    int requirement = streak.conditions.get(progressType);
                    int progress = streakProgress.get(progressType);
                    if(progress >= requirement) {
                        progressMetCount++;
                    }
                } catch(Exception e) { }
            }
            if(progressMetCount == streakProgress.size()) {
                // A complete streak last stamped more than a day before today's midnight is left
                // out, and its progress is set back to 0; dateOfStreakModify is not changed here.
                if (streak.dateOfStreakModify != 0 && AppStorage.startOfDaySeconds(AppStorage.nowSeconds()) - AppStorage.startOfDaySeconds(streak.dateOfStreakModify) > 60 * 60 * 24) {
                    // return streak back to 0
                    for(String condition: streakProgress.keySet()) {
                        streakProgress.put(condition, 0);
                    }
                    saveStreakProgress(streak.name, streakProgress, context);
                } else {
                    streaks.add(streak);
                }
            }
        }
        return streaks;
    }
    /**
     * Writes the fields under the same keys fromMap reads back.
     */
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("title", title);
        map.put("text", text);
        map.put("image", image);
        map.put("lastUpdated", lastUpdated);
        map.put("dateOfStreakModify", dateOfStreakModify);
        map.put("conditions", conditions);
        return map;
    }

    /**
     * Sets name, then reads each field in its own try block, so a missing or wrongly typed entry
     * leaves that field as it was without stopping the rest. Jackson gives Integer for numbers
     * that fit in an int and Long for larger ones, so the time fields accept both.
     */
    public Streak fromMap(HashMap<String, Object> map, String name) {
        try {
            this.name = name;
        } catch(Exception e) {
            return null;
        }
        try {
            if (map.get("title") != null && map.get("title") instanceof String) {
                this.title = (String) map.get("title");
            }
        } catch(Exception e) { }
        try {
            if (map.get("text") != null && map.get("text") instanceof String) {
                this.text = (String) map.get("text");
            }
        } catch(Exception e) { }
        try {
            if (map.get("image") != null && map.get("image") instanceof String) {
                this.image = (String) map.get("image");
            }
        } catch(Exception e) { }
        try {
            if (map.get("lastUpdated") != null && map.get("lastUpdated") instanceof Long) {
                this.lastUpdated = (Long) map.get("lastUpdated");
            } else {
                this.lastUpdated = (Integer) map.get("lastUpdated");
            }
        } catch(Exception e) {
            try {
                this.lastUpdated = (Integer) map.get("lastUpdated");
            } catch(Exception e2) { };
        }
        try {
            if (map.get("conditions") != null && map.get("conditions") instanceof HashMap) {
                // The conditions map is taken as parsed, without checking its value types.
                this.conditions = (HashMap<String, Integer>) map.get("conditions");
            }
        } catch(Exception e) { }
        try {
            if (map.get("dateOfStreakModify") != null && map.get("dateOfStreakModify") instanceof Long) {
                this.dateOfStreakModify = (Long) map.get("dateOfStreakModify");
            } else {
                // If dateOfStreakModify is absent, unboxing the null Integer throws, the retry
                // throws again, and the field keeps its value, 0 for a new Streak.
                this.dateOfStreakModify = (Integer) map.get("dateOfStreakModify");
            }
        } catch(Exception e) {
            try {
                this.dateOfStreakModify = (Integer) map.get("dateOfStreakModify");
            } catch (Exception e2) {}
        }
        return this;
    }

    /**
     * Any failure while loading or filling returns null.
     */
    public Streak loadStreak(String name, Context activityContext) {
        try {
            HashMap<String, Object> map = TrackedItem.loadItemData(activityContext, "streaks", name);
            return fromMap(map, name);
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Parses with value type "HashMap", so string entries become maps. The name must be stored;
     * otherwise streakMap is null and the size call throws NullPointerException to the caller.
     */
    public static Streak getStreak(String name, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, Object> streaksMap = AppStorage.parseTypedMap(sharedPrefs.getString("streaks", "{}"), "String", "HashMap");
        HashMap<String, Object> streakMap = (HashMap<String, Object>) streaksMap.get(name);
        Streak streakReturn;
        if (streakMap.size() != 0) {
            streakReturn = new Streak().fromMap(streakMap, name);
        } else {
            streakReturn = new Streak().fromMap((HashMap<String, Object>) streaksMap.get(name), name);
        }
        return streakReturn;
    }

    /**
     * When no progress is stored for the streak, it builds an all-zero map from the streak's
     * conditions and saves it. Stored progress is a JSON string that the "HashMap" value type
     * parses into a map before toIntegerMap converts the counts.
     */
    public static HashMap<String, Integer> getStreakProgress(Streak streak, Context context) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            HashMap<String, Object> streaksProgressMap = AppStorage.parseTypedMap(sharedPrefs.getString("streaksProgress", "{}"), "String", "HashMap");
            if(streaksProgressMap == null || streaksProgressMap.get(streak.name) == null) {
                HashMap<String, Integer> resetProgress = new HashMap<String, Integer>(streak.conditions);
                for(String condition: resetProgress.keySet()) {
                    resetProgress.put(condition, 0);
                }
                saveStreakProgress(streak.name, resetProgress, context);
                return resetProgress;
            }
            return AppStorage.toIntegerMap((HashMap<String, Object>) streaksProgressMap.get(streak.name));
        } catch(Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Stores this streak's progress as a JSON string inside the outer JSON map, so that text is
     * encoded twice; other streaks' entries are read with "Object" and written back as they were.
     */
    public static void saveStreakProgress(String name, HashMap<String, Integer> newStreakProgress, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, Object> streaksProgressMap = AppStorage.parseTypedMap(sharedPrefs.getString("streaksProgress", "{}"), "String", "Object");
        if(streaksProgressMap == null) {
            streaksProgressMap = new HashMap<>();
        }
        streaksProgressMap.put(name, AppStorage.toJson(newStreakProgress));
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("streaksProgress", AppStorage.toJson(streaksProgressMap));
        editor.apply();
    }

    /**
     * Returns the outer map as parsed; values written by saveStreakProgress are still JSON
     * strings.
     */
    public static HashMap<String, Object> getStreaksProgress(Context context) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            return AppStorage.parseTypedMap(sharedPrefs.getString("streaksProgress", "{}"), "String", "Object");
        } catch(Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Lowers by one each listed condition whose count is above 0; the streak is added once per
     * lowered condition, so it can appear more than once.
     */
    public static ArrayList<Streak> undoStreaks(ArrayList<String> conditions, Context context) {
        ArrayList<Streak> returnStreaks = new ArrayList<>();
        for(Streak streak: getAllStreaks(context)) {
            HashMap<String, Integer> streakProgress = getStreakProgress(streak, context);
            boolean saveStreakProgress = false;
            for(String condition: streakProgress.keySet()) {
                if(!conditions.contains(condition)) {
                    continue;
                }
                try {
                    int requiredProgress = streak.conditions.get(condition);
                    int currentProgress = streakProgress.get(condition);
                    if(currentProgress > 0) {
                        returnStreaks.add(streak);
                        currentProgress--;
                        streakProgress.put(condition, currentProgress);
                    }
                    // Progress is saved whenever a listed condition was read, even if every count
                    // was already 0.
                    saveStreakProgress = true;
                } catch(Exception e) { }
            }
            if(saveStreakProgress) {
                saveStreakProgress(streak.name, streakProgress, context);
            }
        }
        return returnStreaks;
    }
}
