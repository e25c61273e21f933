/*
 * Tracks badges whose conditions map keys to target counts, with progress kept in shared
 * preferences and wiped once per day. Badge definitions come from the "badges" preference through
 * loadBadges and fromMap, and each badge's counts are stored as an entry of the "badgesProgress"
 * preference. getProgress is the read path for counts: it runs the daily wipe first, then seeds a
 * missing entry with zeros. advanceBadges, undoProgress and getEarnedBadges all read through it,
 * compare each count with the badge's condition and write back through saveProgress, which
 * rewrites the whole progress map. hasProgress instead reads streak progress.
 */
package com.AlneDor.hijinks.Model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class Badge extends TrackedItem {

    /**
     * Target count per key; a key counts as complete when its progress reaches this number.
     */
    public HashMap<String, Integer> conditions = new HashMap<>();

    /**
     * Raises by one each key named in progressList that has not yet hit its target, and returns
     * the badges that this call changed and that are now complete on every key. Example:
     * conditions {a:3, b:1}, progress {a:2, b:1}, list [a] gives a=3 and completes, b counts as
     * already done, so 2 == size 2 and the badge is returned.
     */
    public static ArrayList<Badge> advanceBadges(ArrayList<String> progressList, Context context){
        ArrayList<Badge> badgeList = new ArrayList<>();
        ArrayList<Badge> allBadges = loadBadges(context);
        HashMap<String, HashMap<String, Integer>> badgeProgress = new HashMap<>();
        for(Badge b : allBadges){
            HashMap<String, Integer> currentProgress = getProgress(b, context);
            boolean wasChanged = false;
            int completed = 0;
            // The keys walked are those of the stored progress, so a condition key with no
            // progress entry never counts.
            for(String key : currentProgress.keySet()){
                try{
                    // A progress key missing from conditions unboxes null and throws; the catch
                    // skips it uncounted, so that badge cannot complete here.
                    int condition = b.conditions.get(key);
                    int current = currentProgress.get(key);
                    // A count already equal to its target is not raised, so a badge that was
                    // complete before this call is not changed and is not returned again.
                    if(progressList.contains(key) && current != condition){
                        wasChanged = true;
                        int next = current + 1;
                        currentProgress.put(key,next);
                        if(next == condition){
                            completed += 1;
                        }
                    }
                    // compares the value from before the increment
                    if(current >= condition){
                        completed += 1;
                    }
                }
                catch(Exception e) {

                }
            }
            // Only changed badges are queued for saving; writes happen after the loop so each
            // badge is saved once.
            if(wasChanged){
                badgeProgress.put(b.name,currentProgress);
                // An empty progress map also satisfies 0 == 0 when some other change marked it.
                if(completed == currentProgress.size()){
                    badgeList.add(b);
                }
            }
        }
        for(String key : badgeProgress.keySet()){
            saveProgress(key, badgeProgress.get(key),context);
        }
        return badgeList;
    }

    /**
     * True when any streak progress entry holds a key equal to name with an Integer value above
     * zero; every failure in parsing or casting is swallowed and that entry is ignored.
     */
    public static boolean hasProgress(String name, Context context){
        boolean result = false;
        HashMap<String, Object> streaksMap = Streak.getStreaksProgress(context);
        for(String key : streaksMap.keySet()){
            try{
                HashMap<String, Object> streak = new HashMap<>();
                // Each streak entry may be stored either as a JSON string or as an already-parsed
                // map.
                if(streaksMap.get(key) instanceof  String){
                    streak = AppStorage.parseTypedMap((String)streaksMap.get(key), "String","HashMap");
                }
                else if(streaksMap.get(key) instanceof HashMap){
                    streak = (HashMap<String, Object>) streaksMap.get(key);
                }
                if(streak != null){
                    for(String s: streak.keySet()){
                        try{
                            if(s.equals(name)){
                                // The cast needs an Integer value; any other type throws and is
                                // skipped.
                                if((int)streak.get(s) > 0) {
                                    result = true;
                                }
                            }
                        }
                        catch (Exception e){

                        }
                    }
                }
            }
            catch (Exception e){

            }
        }
        return result;
    }

    /**
     * Builds every badge from the "badges" preference; an unparsable preference yields an empty
     * list and an unparsable entry is skipped.
     */
    public static ArrayList<Badge> loadBadges(Context context) {
        try {
            ArrayList<Badge> badges = new ArrayList<>();
            String jsonString = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("badges", "{}");
            HashMap<String, Object> badgesMap = AppStorage.parseTypedMap(jsonString, "String", "Object");

            Badge badge = null;
            for (String key : badgesMap.keySet()) {
                try {
                    HashMap<String, Object> map = null;
                    // Entries may be a map or a JSON string holding the map.
                    if(badgesMap.get(key) instanceof HashMap){
                        map = (HashMap<String, Object>) badgesMap.get(key);
                    }
                    else if(badgesMap.get(key) instanceof String){
                        map = AppStorage.parseTypedMap((String) badgesMap.get(key), "String","Object");
                    }
                    if(map != null){
                        // An empty parsed map falls back to the raw entry; when that entry is a
                        // string the cast throws and the entry is dropped.
                        if (map.size() != 0) {
                            badge = new Badge().fromMap(map, key);
                        } else {
                            badge = new Badge().fromMap((HashMap<String, Object>) badgesMap.get(key), key);
                        }
                        badges.add(badge);
                    }
                } catch (Exception e) {

                }
            }
            return badges;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns this badge's counts after applying the daily reset, and creates a zeroed entry when
     * none exists. On any failure it returns an empty map, which the callers' completion checks
     * treat as zero keys.
     */
    public static HashMap<String, Integer> getProgress(Badge badge, Context context){
        try {
            HashMap<String, Integer> currentProgress;
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            // progress is reset once per day
            long lastDate = prefs.getLong("badgesLastGenerated", 0L);
            // The first call ever only records today's start of day; nothing is wiped.
            if(lastDate == 0){
                lastDate = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
                editor.putLong("badgesLastGenerated",lastDate);
                editor.apply();
            }
            else{
                long today = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
                long delta = today - lastDate;
                // delta is in whole days of seconds, e.g. stored D and today D+86400 wipes all
                // badges' progress; a clock set back gives delta below zero and no wipe.
                if(delta > 0){
                    editor.putString("badgesProgress", "{}");
                    editor.putLong("badgesLastGenerated", today);
                    editor.apply();
                }
            }
            // Read after apply() because apply updates the in-memory preferences at once, so the
            // wiped value is seen here.
            HashMap<String, Object> progressMap = AppStorage.parseTypedMap(prefs.getString("badgesProgress", "{}"), "String","HashMap");
            if (progressMap != null && progressMap.get(badge.name) != null) {
                currentProgress = AppStorage.toIntegerMap((HashMap<String, Object>) progressMap.get(badge.name));
            } else {
                // Copying conditions takes its keys, which are then set to 0, e.g. {a:3, b:1}
                // becomes {a:0, b:0} and is saved so later calls find it.
                currentProgress = new HashMap<>(badge.conditions);
                for (String key : currentProgress.keySet()) {
                    currentProgress.put(key, 0);
                }
                saveProgress(badge.name, currentProgress,context);
            }
            return currentProgress;
        }
        catch(Exception e){
            return new HashMap<>();
        }
    }

    /**
     * Lists badges whose every progress key is at or above its target, without changing any count.
     */
    public static ArrayList<Badge> getEarnedBadges(Context context){
        ArrayList<Badge> allBadges = loadBadges(context);
        ArrayList<Badge> earnedBadges = new ArrayList<>();
        for(Badge b : allBadges){
            HashMap<String, Integer> currentProgress = getProgress(b, context);
            int completed = 0;
            for(String key : currentProgress.keySet()){
                try{
                    int condition = b.conditions.get(key);
                    int current = currentProgress.get(key);
                    if(current >= condition){
                        completed += 1;
                    }
                }
                catch(Exception e) {

                }
            }
            // A badge with an empty progress map, including one where getProgress failed, gives 0
            // == 0 and is listed.
            if(completed == currentProgress.size()){
                earnedBadges.add(b);
            }
        }
        return earnedBadges;
    }

    /**
     * Lowers counts for keys named in progress and returns the badges that drop below a target
     * because of it; a badge is added once per such key.
     */
    public static ArrayList<Badge> undoProgress(ArrayList<String> progress, Context context){
        ArrayList<Badge> changedBadges = new ArrayList<>();
        ArrayList<Badge> allBadges = loadBadges(context);
        for(Badge b : allBadges){
            boolean wasChanged = false;
            HashMap<String, Integer> currentProgress = Badge.getProgress(b, context);

            for(String key : currentProgress.keySet()){
                if(progress.contains(key)){
                    try{
                        int condition = b.conditions.get(key);
                        int current = currentProgress.get(key);
                        // Only a count at or above its target is touched; lower counts keep their
                        // value.
                        if(current >= condition){
                            current -= 1;
                            if(current < condition){
                                changedBadges.add(b);
                                // The new count is stored only when it falls below the target,
                                // e.g. target 3 with count 3 becomes 2 and is stored, but count 5
                                // stays 5.
                                currentProgress.put(key, current);
                            }
                        }
                        // Set for any listed key that did not throw, so the badge is saved even
                        // when no count moved.
                        wasChanged = true;
                    }
                    catch(Exception e){

                    }
                }
            }
            if(wasChanged){
                Badge.saveProgress(b.name, currentProgress, context);
            }
        }
        return changedBadges;
    }

    /**
     * Reads the whole "badgesProgress" map, replaces one badge's entry and writes it all back, so
     * interleaved writers can overwrite each other's entries.
     */
    public static void saveProgress(String badge, HashMap<String, Integer> progress, Context context){
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, Object> progressMap = AppStorage.parseTypedMap(prefs.getString("badgesProgress", "{}"),"String", "HashMap");
        if(progressMap == null){
            progressMap = new HashMap<>();
        }
        // Each badge's counts are nested as their own JSON string inside the outer JSON object.
        progressMap.put(badge, AppStorage.toJson(progress));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("badgesProgress", AppStorage.toJson(progressMap));
        editor.apply();
    }

    /**
     * conditions goes in as a map, so it nests as an object when serialised.
     */
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", this.name);
        map.put("title", this.title);
        map.put("text", this.text);
        map.put("image", this.image);
        map.put("conditions", this.conditions);
        map.put("lastUpdated", this.lastUpdated);
        return map;
    }

    /**
     * Single-element list holding this badge's name, which may be null.
     */
    public ArrayList<String> getNameList(){
        ArrayList<String> list = new ArrayList<>();
        try {
            list.add(this.name);
        }
        catch(Exception e){

        }
        return list;
    }

    /**
     * Fills this badge from a stored map; each field is set only when present with the expected
     * type, otherwise it keeps its prior value. A null map leaves every field but name untouched
     * because each lookup throws and is caught.
     */
    public Badge fromMap(HashMap<String, Object> map, String name){
        try{
            this.name = name;
        }
        catch(Exception e){
            return null;
        }
        try {
            if(map.get("title") != null && map.get("title") instanceof  String){
                this.title = (String) map.get("title");
            }
        }
        catch(Exception e){

        }
        try {
            if(map.get("text") != null && map.get("text") instanceof  String){
                this.text = (String)map.get("text");
            }
        }
        catch(Exception e){

        }
        try {
            if(map.get("image") != null && map.get("image") instanceof  String){
                this.image = (String)map.get("image");
            }
        }
        catch(Exception e){

        }
        try {
            // Numbers may come back as Long or Integer; both paths cast accordingly, and a missing
            // value throws twice and leaves lastUpdated unchanged.
            if(map.get("lastUpdated") != null && map.get("lastUpdated") instanceof Long){
                this.lastUpdated = (long) map.get("lastUpdated");
            }
            else{
                this.lastUpdated = (int) map.get("lastUpdated");
            }
        }
        catch(Exception e){
            try {
                this.lastUpdated = (int) map.get("lastUpdated");
            }
            catch(Exception ee){

            }
        }
        try {
            // The cast does not check value types; non-Integer values throw later when callers
            // unbox them and that key is skipped there.
            if(map.get("conditions") != null && map.get("conditions") instanceof HashMap){
                this.conditions = (HashMap<String, Integer>) map.get("conditions");
            }
        }
        catch(Exception e){

        }
        return this;
    }

    /**
     * An unknown name gives null data, so the badge returned carries only its name.
     */
    public Badge loadBadge(String name, Context context) {
        HashMap<String, Object> data = loadItemData(context, "badges", name);
        return fromMap(data, name);
    }


}
