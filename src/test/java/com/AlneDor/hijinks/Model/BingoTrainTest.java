/*
 * Tests the bingo train, a map from index to a time in seconds kept as JSON under bingoTrain,
 * along with daily tile progress. A train whose last entry is yesterday survives a read, while an
 * older one is cleared and written back as "{}". Recording twice on one day keeps one entry, and
 * recording the day after the last entry appends at the next index. Decimal numbers in the JSON
 * read back as longs. Tile progress lasts only while tilesLastGenerated is today's start.
 */
package com.AlneDor.hijinks.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BingoTrainTest {
    private static final long DAY = 24 * 60 * 60;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per instance so saved and expected times match exactly.
     */
    private final long now = AppStorage.nowSeconds();

    @Test
    public void aTrainLastExtendedYesterdayIsKeptAndAnOlderOneIsCleared() {
        // The last entry is one day back, so both entries are kept and index 1 holds it.
        saveTrain(now - 2 * DAY, now - DAY);
        HashMap<Integer, Long> kept = AppStorage.getBingoTrain(context);
        assertEquals(2, kept.size());
        assertEquals(now - DAY, (long) kept.get(1));

        // The last entry is two days back, so the train reads empty and the empty map is written
        // back.
        saveTrain(now - 3 * DAY, now - 2 * DAY);
        assertTrue(AppStorage.getBingoTrain(context).isEmpty());
        assertEquals("{}", PreferenceManager.getDefaultSharedPreferences(context).getString("bingoTrain", null));
    }

    @Test
    public void recordingABingoKeepsOneEntryForTodayOnTheTrainsFirstDayAndAppendsOnANewDay() {
        // On an empty train, recording twice on the same day leaves one entry.
        AppStorage.recordBingoTrain(context);
        AppStorage.recordBingoTrain(context);
        assertEquals(1, AppStorage.getBingoTrain(context).size());

        // The train ends yesterday, so recording appends at index 1; days are compared because the
        // recorded time differs from now.
        saveTrain(now - DAY);
        AppStorage.recordBingoTrain(context);
        HashMap<Integer, Long> train = AppStorage.getBingoTrain(context);
        assertEquals(2, train.size());
        assertEquals(now - DAY, (long) train.get(0));
        assertEquals(AppStorage.startOfDaySeconds(now), AppStorage.startOfDaySeconds(train.get(1)));
    }

    @Test
    public void aTrainStoredWithDecimalNumbersReadsBackAsLongs() {
        // Stores the time as a decimal such as now followed by ".0".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bingoTrain", "{\"0\": " + now + ".0}").commit();
        assertEquals(now, (long) AppStorage.getBingoTrain(context).get(0));
    }

    @Test
    public void tileProgressLastsTheDayAndIsClearedOnTheNext() {
        // With today's stamp, a marked tile is kept.
        setTilesLastGenerated(AppStorage.startOfDaySeconds(now));
        AppStorage.markTileCompleted("tile_park_walk", context);
        assertTrue(AppStorage.getTileProgress(context).containsKey("tile_park_walk"));

        // With yesterday's stamp, progress reads empty, and a mark made afterwards does not show
        // either.
        setTilesLastGenerated(AppStorage.startOfDaySeconds(now - DAY));
        assertTrue(AppStorage.getTileProgress(context).isEmpty());
        AppStorage.markTileCompleted("tile_why_five", context);
        assertTrue(AppStorage.getTileProgress(context).isEmpty());
    }

    private void saveTrain(long... times) {
        HashMap<Integer, Long> train = new HashMap<>();
        // Indexes start at 0 and follow argument order.
        for (int i = 0; i < times.length; i++) train.put(i, times[i]);
        AppStorage.saveBingoTrain(train, context);
    }

    /** The day stamp that generating the daily tiles leaves. */
    private void setTilesLastGenerated(long dayStart) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("tilesLastGenerated", dayStart).commit();
    }
}
