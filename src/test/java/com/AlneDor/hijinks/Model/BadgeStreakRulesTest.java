/*
 * Tests the counting rules for badges and streaks kept in preferences. badge and streak save a
 * definition whose conditions map a key to a target count. Badge.advanceBadges and
 * Streak.updateStreaks take the keys that just happened and return only the items completed by
 * that call. Badge progress restarts when badgesLastGenerated falls on an earlier day. A streak
 * whose dateOfStreakModify is days old is reset before it counts again.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BadgeStreakRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One day in seconds, the unit the AppStorage time helpers use here.
     */
    private static final long DAY = 24 * 60 * 60;

    @Test
    public void advanceBadgesStopsAtTheTargetAndReturnsABadgeOnlyWhenItsCountersMoveToCompletion() {
        // two_x needs x twice; x_and_y needs one x and one y.
        badge("two_x", "x", 2, null, 0);
        badge("x_and_y", "x", 1, "y", 1);

        // Trace: the first x puts two_x at 1 of 2 and x_and_y at x 1, y 0, so nothing completes.
        // The second x brings two_x to 2 and returns it, while x_and_y's x stays at its target.
        // The third x moves nothing, and then y completes x_and_y.
        assertEquals(List.of(), names(Badge.advanceBadges(list("x"), context)));
        assertEquals(List.of("two_x"), names(Badge.advanceBadges(list("x"), context)));
        assertEquals(List.of(), names(Badge.advanceBadges(list("x"), context)));
        assertEquals(2, (int) progressOf("two_x").get("x"));
        assertEquals(List.of("x_and_y"), names(Badge.advanceBadges(list("y"), context)));
    }

    @Test
    public void badgeProgressStartsAgainOnANewDay() {
        badge("two_x", "x", 2, null, 0);
        Badge.advanceBadges(list("x"), context);
        // Backdating the stamp to a day before today's start makes the next call count from zero,
        // so x reaches 1 again instead of completing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("badgesLastGenerated", AppStorage.startOfDaySeconds(AppStorage.nowSeconds()) - DAY).commit();

        assertEquals(List.of(), names(Badge.advanceBadges(list("x"), context)));
        assertEquals(1, (int) progressOf("two_x").get("x"));
    }

    @Test
    public void undoProgressStepsBackOnlyACounterExactlyAtItsTarget() {
        badge("two_x", "x", 2, null, 0);
        Badge.advanceBadges(list("x"), context);
        Badge.advanceBadges(list("x"), context);

        // At its target of 2, undo steps back to 1 and returns the badge; below the target a
        // second undo leaves the count at 1 and returns nothing.
        assertEquals(List.of("two_x"), names(Badge.undoProgress(list("x"), context)));
        assertEquals(1, (int) progressOf("two_x").get("x"));
        assertEquals(List.of(), names(Badge.undoProgress(list("x"), context)));
        assertEquals(1, (int) progressOf("two_x").get("x"));
    }

    @Test
    public void updateStreaksReturnsACompletionOnceAndResetsAStaleStreakBeforeCounting() {
        streak("two_x", "x", 2, 0);
        // First x gives 1 of 2, the second completes it, and the third returns nothing because the
        // streak is already complete.
        assertEquals(List.of(), names(Streak.updateStreaks(list("x"), context)));
        assertEquals(List.of("two_x"), names(Streak.updateStreaks(list("x"), context)));
        assertEquals(List.of(), names(Streak.updateStreaks(list("x"), context)));

        // Re-saving the streak with a change time three days back makes the next x reset it and
        // then count, leaving 1.
        streak("two_x", "x", 2, AppStorage.nowSeconds() - 3 * DAY);
        assertEquals(List.of(), names(Streak.updateStreaks(list("x"), context)));
        assertEquals(1, (int) Streak.getStreakProgress(Streak.getStreak("two_x", context), context).get("x"));
    }

    @Test
    public void getCompletedStreaksDropsAndResetsAStaleCompletedStreak() {
        streak("fresh", "x", 1, 0);
        streak("stale", "y", 1, 0);
        // Each streak needs one key, so this single call completes both before stale is backdated.
        Streak.updateStreaks(list("x", "y"), context);
        streak("stale", "y", 1, AppStorage.nowSeconds() - 3 * DAY);

        // The stale streak is dropped from the completed list and its y counter is reset to 0.
        assertEquals(List.of("fresh"), names(Streak.getCompletedStreaks(context)));
        assertEquals(0, (int) Streak.getStreakProgress(Streak.getStreak("stale", context), context).get("y"));
    }

    private void badge(String name, String key1, int target1, String key2, int target2) {
        Badge badge = new Badge();
        badge.name = name;
        badge.title = name;
        badge.conditions.put(key1, target1);
        // A null key2 gives a badge with a single condition; each badge is saved under its own
        // name.
        if (key2 != null) badge.conditions.put(key2, target2);
        badge.saveWithKey(context, name);
    }

    private void streak(String name, String key, int target, long dateOfStreakModify) {
        Streak streak = new Streak();
        streak.name = name;
        streak.title = name;
        streak.conditions.put(key, target);
        // A value of 0 is what these tests use for a streak that counts normally from its first
        // update.
        streak.dateOfStreakModify = dateOfStreakModify;
        streak.saveWithKey(context, name);
    }

    private HashMap<String, Integer> progressOf(String badgeName) {
        for (Badge badge : Badge.loadBadges(context)) {
            if (badge.name.equals(badgeName)) return Badge.getProgress(badge, context);
        }
        // Fails with the badge name when no loaded badge matches.
        throw new AssertionError(badgeName);
    }

    private static ArrayList<String> list(String... keys) {
        // Copied into a new ArrayList because the methods under test take ArrayList.
        return new ArrayList<>(Arrays.asList(keys));
    }

    private static List<String> names(ArrayList<? extends TrackedItem> items) {
        List<String> names = new ArrayList<>();
        // Names keep the order of the returned items, so the list comparisons check order too.
        for (TrackedItem item : items) names.add(item.name);
        return names;
    }
}
