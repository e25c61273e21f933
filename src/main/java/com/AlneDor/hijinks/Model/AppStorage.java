/*
 * Static helpers used across the app: JSON conversion of loosely typed maps through Jackson, alert
 * and confirm dialogs, time and random helpers, and read-modify-write access to the default
 * SharedPreferences. Stored collections (the bingo train, tile progress, unconsumed and
 * unvalidated purchases) are kept as JSON strings. Each update parses the current string, changes
 * the map and writes the whole string back with apply(). Reads such as getBingoTrain and
 * getTileProgress also expire stale data, so a plain read can clear stored state. A class-level
 * lock guards the task-slot list that claimTaskSlot fills and Timer threads empty.
 */
package com.AlneDor.hijinks.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import com.AlneDor.hijinks.ReloadableActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class AppStorage {
    /**
     * Class names of tasks that currently hold a slot from claimTaskSlot. The list is created
     * lazily on first use. It is changed from Timer threads as well as the caller's thread, so
     * every change holds the AppStorage class lock.
     */
    public static ArrayList<String> runningTasks;

    /**
     * Parses a JSON object and runs every key and value through convertValue with the given type
     * names. JSON object keys always arrive as strings, so keyType "Integer" turns "0" into 0.
     * Text that is not a JSON object, or that fails to parse, gives an empty map instead of an
     * exception.
     */
    public static HashMap parseTypedMap(String serializedMap, String keyType, String valueType) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            HashMap tempMap = mapper.readValue(serializedMap, HashMap.class);
            HashMap returnMap = new HashMap<>();

            for (Object key : tempMap.keySet()) {
                try {
                    // convertValue catches its own conversion errors and returns the input
                    // unchanged, so an entry that cannot be converted is kept with its raw type
                    // rather than dropped; for example key "a" with keyType "Integer" stays the
                    // string "a".
                    returnMap.put(convertValue(key, keyType), convertValue(tempMap.get(key), valueType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return returnMap;
        } catch(Exception e) {
            return new HashMap<>();
        }
    }


    /**
     * Matches the type name case-insensitively. Unknown type names and value classes a case does
     * not handle come back unchanged, and so does any conversion that throws, after its stack
     * trace is printed.
     */
    public static Object convertValue(Object value, String dataType) {
        try {
            switch (dataType.toLowerCase()) {
                case "object":
                    return value;
                case "hashmap": {
                    // Only strings are parsed as JSON here; a string that is not a JSON object is
                    // returned as the string, and a map or any other value passes through.
                    if (value instanceof String) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            return mapper.readValue((String) value, HashMap.class);
                        } catch (Exception e) {
                            return value;
                        }
                    }
                    return value;
                }
                case "string": {
                    if (value instanceof String) {
                        return value;
                    }
                    // Concatenation gives "null" for null and, for example, "12" for the Integer
                    // 12.
                    return "" + value;
                }
                case "long": {
                    if (value instanceof String) {
                        return Long.parseLong((String) value);
                    }
                    if (value instanceof Number) {
                        // Any parsed number, Integer or Double included, comes out as Long.
                        return ((Number) value).longValue();
                    }
                    return value;
                }
                case "integer": {
                    if (value instanceof String) {
                        // A string that is not a whole number in int range throws
                        // NumberFormatException, which the outer catch turns into returning the
                        // original string.
                        return Integer.parseInt((String) value);
                    }
                    // Only String and Long are converted; an Integer reaches the final return as
                    // it is, and a Double stays a Double.
                    if (value instanceof Long) {
                        // intValue keeps the low 32 bits, so a Long above Integer.MAX_VALUE wraps,
                        // e.g. 4294967296 becomes 0.
                        return ((Long) value).intValue();
                    }
                    return value;
                }
                case "boolean": {
                    if (value instanceof String) {
                        // parseBoolean gives true only for "true" in any letter case and false for
                        // every other string; non-string values leave the switch and come back
                        // unchanged.
                        return Boolean.parseBoolean((String) value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Pretty-prints the map as JSON; on a serialization error it returns the empty string, which
     * parseTypedMap later reads back as an empty map.
     */
    public static String toJson(HashMap<?, ?> map) {
        try {
            ObjectWriter prettyWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
            return prettyWriter.writeValueAsString(map);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the dialog only while activity.isResumed is set and returns null otherwise, so callers
     * must allow for a null result.
     */
    public static AlertDialog showMessageDialog(String title, String message, final ReloadableActivity activity) {
        if (activity.isResumed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return alert;
        }
        return null;
    }
    /**
     * Shows a Yes/No dialog without blocking; each button runs its callback, if one is given,
     * before cancelling. The dialog is cancelable and has no cancel listener, so dismissing it
     * with the back button runs neither callback.
     */
    public static void showConfirmDialog(String title, String message, final Context context, final Runnable onYes, final Runnable onNo) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // A null message leaves the dialog with only a title and the buttons.
        if(message != null) {
            builder.setMessage(message);
        }
        builder.setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(onYes != null) {
                    onYes.run();
                }
                dialog.cancel();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(onNo != null) {
                    onNo.run();
                }
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * The game server's address, https://functions.example unless the system property
     * "hijinks.server" names another (the tests and the start command name the stand-in's).
     */
    public static Uri.Builder serverAddress() {
        return Uri.parse(System.getProperty("hijinks.server", "https://functions.example")).buildUpon();
    }
    public static long nowSeconds() {
        // Integer division drops the milliseconds, so 12999 ms becomes 12 s.
        return (new Date()).getTime() / 1000;
    }
    public static <T> ArrayList<T> shuffleList(ArrayList<T> list) {
        // Shuffles in place and returns the same list object, so the caller's list is reordered
        // too.
        Collections.shuffle(list);
        return list;
    }
    public static long startOfDaySeconds(long timestamp) {
        // Converts seconds to milliseconds for Joda, moves to midnight of that day in the default
        // time zone, and converts back to seconds; any two timestamps on the same local day give
        // the same value.
        return (new DateTime(1000L * timestamp)).withTimeAtStartOfDay().getMillis() / 1000;
    }
    public static int randomInt(int upTo) {
        Random generator = new Random();
        // Returns 0 up to upTo - 1; an upTo of zero or less makes nextInt throw
        // IllegalArgumentException.
        return generator.nextInt(upTo);
    }
    /**
     * Casts each value to String; a null value is kept as null, but a value of any other type
     * throws ClassCastException and the whole result becomes an empty map.
     */
    public static HashMap<String, String> toStringMap(HashMap<String, Object> map) {
        try {
            HashMap<String, String> stringMap = new HashMap<String, String>();
            for (String key : map.keySet()) {
                stringMap.put(key, (String) map.get(key));
            }
            return stringMap;
        } catch(Exception e) {
            return new HashMap<String, String>();
        }
    }
    /**
     * Unsupported value types such as Double become null entries through toInteger, while a
     * non-numeric string throws and empties the whole result.
     */
    public static HashMap<String, Integer> toIntegerMap(HashMap<String, Object> map) {
        try {
            HashMap<String, Integer> integerMap = new HashMap<>();
            for(String key: map.keySet()) {
                integerMap.put(key, toInteger(map.get(key)));
            }
            return integerMap;
        } catch(Exception e) {
            return new HashMap<String, Integer>();
        }
    }
    /**
     * Accepts Integer, Long (narrowed with intValue) and numeric String; anything else, null
     * included, gives null, and a non-numeric string throws NumberFormatException to the caller.
     */
    public static Integer toInteger(Object object) {
        if(object instanceof Integer) {
            return (Integer) object;
        } else if (object instanceof Long) {
            return ((Long) object).intValue();
        } else if (object instanceof String) {
            return Integer.parseInt(((String) object));
        }
        return null;
    }
    /**
     * Mirrors toInteger but widens: an Integer becomes a Long without loss, and other types, null
     * included, give null.
     */
    public static Long toLong(Object object) {
        if(object instanceof Long) {
            return (Long) object;
        } else if (object instanceof Integer) {
            return ((long) ((Integer) object));
        } else if (object instanceof String) {
            return Long.parseLong(((String) object));
        }
        return null;
    }
    /**
     * Finds the index of the train entry on the same day as the timestamp. Keys must run from 0 to
     * size - 1: a gap makes get return null, the unboxing throws, and the search ends. No match
     * and any error return -1.
     */
    public static Integer findBingoIndex(long timestamp, Context activityContext) {
        try {
            // Reading through getBingoTrain means a stale train is cleared before it is searched.
            HashMap<Integer, Long> bingoTrain = getBingoTrain(activityContext);
            for(int i = 0; i < bingoTrain.size(); i++) {
                if(startOfDaySeconds(bingoTrain.get(i)) == startOfDaySeconds(timestamp)) {
                    return i;
                }
            }
        } catch(Exception e) {
        }
        return -1;
    }
    public static void saveBingoTrain(HashMap<Integer, Long> bingoTrain, Context activityContext) {
        System.out.println("bingoTrain: " + toJson(bingoTrain));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activityContext).edit();
        // Integer keys become JSON object keys such as "0"; getBingoTrain's parseTypedMap call
        // turns them back into Integers.
        editor.putString("bingoTrain", toJson(bingoTrain));
        editor.apply();
    }

    public static HashMap<Integer, Long> getBingoTrain(Context activityContext) {
        HashMap<Integer, Long> bingoTrain;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            // An absent entry defaults to "{}", which returns at once without parsing.
            String savedBingoTrain = sharedPrefs.getString("bingoTrain", "{}");
            System.out.println("getBingoTrain: " + savedBingoTrain);
            if(savedBingoTrain.equals("{}")) {
                return new HashMap<>();
            }
            bingoTrain = parseTypedMap(savedBingoTrain, "Integer", "Long");

            if(bingoTrain.size() > 0) {
                // The newest entry is expected at key size - 1; if that key is missing, unboxing
                // the null throws and the catch returns an empty map.
                long d = (bingoTrain.get(bingoTrain.size() - 1));
                // clear the stored train once more than a day has passed since its last entry
                if(startOfDaySeconds(nowSeconds()) - startOfDaySeconds(d) > 60 * 60 * 24) {
                    editor.putString("bingoTrain", "{}");
                    editor.apply();
                    return new HashMap<>();
                }
            }
            // Re-reads and re-parses the stored string instead of returning bingoTrain; nothing
            // has been written on this path, so the text is the same.
            return parseTypedMap(sharedPrefs.getString("bingoTrain", "{}"), "Integer", "Long");
        } catch(Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Returns the entry at key size - 1, or 0 when the train is empty (key -1 is absent) or that
     * key is missing.
     */
    public static long getLastBingoTime(Context activityContext) {
        try {
            HashMap<Integer, Long> bingoTrain = getBingoTrain(activityContext);
            if (bingoTrain.get(bingoTrain.size() - 1) != null) {
                return bingoTrain.get(bingoTrain.size() - 1);
            }
        } catch(Exception e) { }
        return 0;
    }

    /**
     * Overwrites today's entry when findBingoIndex finds one, and otherwise appends at index size.
     */
    public static void recordBingoTrain(Context activityContext) {
        try {
            HashMap<Integer, Long> bingoTrain = getBingoTrain(activityContext);
            long now = nowSeconds();
            // findBingoIndex loads the train again on its own. Example: with Monday at key 0 and
            // Tuesday at key 1, a call on Tuesday overwrites key 1. A call on Wednesday appends
            // key 2. A call on Thursday clears the train and writes key 0.
            int index = findBingoIndex(now, activityContext);
            if(index == -1) {
                index = bingoTrain.size();
                bingoTrain.put(index, now);
            } else {
                bingoTrain.put(index, now);
            }
            saveBingoTrain(bingoTrain, activityContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tile progress is a set stored as a map whose keys and values are both the tile id, so
     * marking the same tile twice leaves one entry.
     */
    public static void markTileCompleted(String tileId, Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        HashMap<String, Object> tileProgress = parseTypedMap(sharedPrefs.getString("tileProgress", "{}"), "String", "String");
        HashMap<String, String> newTileProgress = toStringMap(tileProgress);
        if(newTileProgress == null) {
            newTileProgress = new HashMap<>();
        }
        newTileProgress.put(tileId, tileId);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("tileProgress", toJson(newTileProgress));

        editor.apply();
    }

    /**
     * Removing an id that is not present still writes the unchanged map back.
     */
    public static void removeTileProgress(String tileId, Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        HashMap<String, Object> tileProgress = parseTypedMap(sharedPrefs.getString("tileProgress", "{}"), "String", "String");
        HashMap<String, String> newTileProgress = toStringMap(tileProgress);
        if(newTileProgress == null) {
            return;
        }
        newTileProgress.remove(tileId);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("tileProgress", toJson(newTileProgress));

        editor.apply();
    }

    /**
     * Returns an empty map when tilesLastGenerated is 0. Otherwise, once today's local midnight is
     * later than tilesLastGenerated, both keys are reset. apply() updates the in-memory
     * preferences at once, so the read below already sees "{}".
     */
    public static HashMap<String, String> getTileProgress(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        if(sharedPrefs.getLong("tilesLastGenerated", 0) == 0) {
            return new HashMap<>();
        } else {
            if(startOfDaySeconds(nowSeconds()) - sharedPrefs.getLong("tilesLastGenerated", 0) > 0) {
                editor.putLong("tilesLastGenerated", 0);
                editor.putString("tileProgress", "{}");
                editor.apply();
            }
        }

        HashMap tileProgress = parseTypedMap(sharedPrefs.getString("tileProgress", "{}"), "String", "String");

        // toStringMap gives an empty map if any stored value is not a string.
        tileProgress = toStringMap(tileProgress);
        return tileProgress;
    }

    /**
     * Returns the empty string rather than null when no user is signed in.
     */
    public static String currentUserId() {
        String returnUserId = "";
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            returnUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        return returnUserId;
    }
    public static boolean isNewUser(Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        // With no stored flag the user counts as new.
        return sharedPrefs.getBoolean("newUser", true);
    }
    public static boolean isUnlockedTierOne(Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        // Tier one counts as locked until setUnlockedTierOne stores true.
        return sharedPrefs.getBoolean("unlockedTierOne", false);
    }
    public static void setNewUser(boolean newUser, Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean("newUser", newUser);
        editor.apply();
    }
    public static void setUnlockedTierOne(boolean unlockedTierOne, Context activityContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean("unlockedTierOne", unlockedTierOne);
        editor.apply();
    }
    /**
     * Purchases are a JSON map from purchase key to token; the empty-string default fails to parse
     * and, like any corrupt value, yields an empty map.
     */
    public static HashMap<String, String> getUnconsumedPurchases(Context activityContext) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
            String unconsumedString = sharedPrefs.getString("unconsumedPurchases","");
            ObjectMapper gson = new ObjectMapper();
            return gson.readValue(unconsumedString, HashMap.class);
        } catch(Exception e) {
            return new HashMap<>();
        }
    }
    /**
     * Same storage pattern as the unconsumed purchases, under the unvalidatedPurchases key.
     */
    public static HashMap<String, String> getUnvalidatedPurchases(Context activityContext) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
            String unconsumedString = sharedPrefs.getString("unvalidatedPurchases","");
            ObjectMapper gson = new ObjectMapper();
            return gson.readValue(unconsumedString, HashMap.class);
        } catch(Exception e) {
            return new HashMap<>();
        }
    }
    /**
     * Serializes the whole map and replaces the stored value; a serialization error is printed and
     * leaves the old value in place.
     */
    public static void saveUnconsumedPurchases(final Context activityContext, final HashMap<String, String> purchases) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        ObjectWriter prettyGson = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            editor.putString("unconsumedPurchases", prettyGson.writeValueAsString(purchases));
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A second add for the same purchase replaces its token.
     */
    public static void addUnconsumedPurchase(Context activityContext, String purchase, String token) {
        try {
            HashMap<String, String> purchaseListMap = getUnconsumedPurchases(activityContext);
            purchaseListMap.put(purchase, token);
            saveUnconsumedPurchases(activityContext, purchaseListMap);
        } catch(Exception e) {};
    }
    /**
     * Removes by map key; an absent key rewrites the map unchanged.
     */
    public static void removeUnconsumedPurchase(Context activityContext, String purchaseId) {
        try {
            HashMap<String, String> purchaseListMap = getUnconsumedPurchases(activityContext);
            purchaseListMap.remove(purchaseId);
            saveUnconsumedPurchases(activityContext, purchaseListMap);
        } catch (Exception e) {}
    }
    public static void saveUnvalidatedPurchases(final Context activityContext, final HashMap<String, String> purchases) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        ObjectWriter prettyGson = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            editor.putString("unvalidatedPurchases", prettyGson.writeValueAsString(purchases));
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public static void addUnvalidatedPurchase(Context activityContext, String purchase, String token) {
        try {
            HashMap<String, String> purchaseListMap = getUnvalidatedPurchases(activityContext);
            purchaseListMap.put(purchase, token);
            saveUnvalidatedPurchases(activityContext, purchaseListMap);
        } catch(Exception e) {};
    }
    public static void removeUnvalidatedPurchase(Context activityContext, String purchaseId) {
        try {
            HashMap<String, String> purchaseListMap = getUnvalidatedPurchases(activityContext);
            purchaseListMap.remove(purchaseId);
            saveUnvalidatedPurchases(activityContext, purchaseListMap);
        } catch (Exception e) {}
    }

    // Claims a slot for the task's class; the slot is released again after msDelay milliseconds.
    public static synchronized boolean claimTaskSlot(AsyncTask asyncTask, int msDelay) {
        try {
            final String className = asyncTask.getClass().getName();
            if(runningTasks == null) {
                runningTasks = new ArrayList<>();
            }
            // A class name already in the list means a task of that class holds a slot that has
            // not been released, so the claim returns false. Example: two claims for the same task
            // class 10 seconds apart with msDelay 30000 give true, then false.
            if (!runningTasks.contains(className)) {
                runningTasks.add(className);

                (new Timer()).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            removeRunningTask(className);
                        } catch (Exception e) {
                        }
                    }
                }, msDelay);
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }
    /**
     * claimTaskSlot never adds a name twice, so one remove frees the slot.
     */
    public static synchronized void removeRunningTask(String className) {
        try {
            if(runningTasks == null) {
                runningTasks = new ArrayList<>();
            }
            runningTasks.remove(className);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty string when no custom image is stored.
     */
    public static String getCustomImage(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("customImage", "");
    }
}
