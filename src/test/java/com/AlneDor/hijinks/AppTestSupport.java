package com.AlneDor.hijinks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.TileCardView;
import com.AlneDor.hijinks.Model.UITile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import functions.example.GameServer;

/**
 * Base of the app's tests: a game server stand-in for each test, the app's server setting pointed
 * at it, and helpers that let the main looper and the app's background work run.
 */
public abstract class AppTestSupport {
    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start();
        System.setProperty("hijinks.server", server.address());
        FirebaseAuth.getInstance().signOut();
        AppStorage.runningTasks = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for the given time of the app's clock. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Marks the user as past the intro, as the board's first start does. */
    protected static void notNewUser() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("newUser", false).commit();
    }

    /** Stands in for a verified tier one purchase, the state behind the purchase check. */
    protected static void unlockTierOne() {
        AppStorage.setUnlockedTierOne(true, context());
    }

    /** Starts the board and waits until its content sync has finished and the board is rebuilt. */
    protected ActivityController<MainActivity> startBoard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().progressBar.getVisibility() == View.GONE);
        return controller;
    }

    /** A board tile of the category and of none of the other categories named. */
    protected static UITile boardTile(MainActivity board, String category, String... not) {
        for (UITile tile : board.tilesByNumber.values()) {
            if (tile.info != null && tile.info.categories != null && tile.info.categories.contains(category)
                    && Collections.disjoint(tile.info.categories, Arrays.asList(not))) {
                return tile;
            }
        }
        throw new AssertionError("no " + category + " tile on the board");
    }

    /** Taps the board tile and waits until its zoomed copy has arrived with its mark button. */
    protected static UITile openTile(MainActivity board, UITile tile) {
        tile.rootLayout.performClick();
        waitFor(() -> board.zoomedTile != null && board.zoomedTile.tooltipText != null && !board.animating);
        return board.zoomedTile;
    }

    /** Marks or unmarks the tile with its mark button; returns the card that comes in, or null. */
    protected static TileCardView toggleTile(MainActivity board, UITile tile) {
        UITile zoomed = openTile(board, tile);
        zoomed.tooltipText.performClick();
        waitFor(() -> zoomed.getParent() == null && board.zoomedTile == null);
        TileCardView card = board.zoomedCard;
        if (card != null) {
            waitFor(() -> card.bottomLabel != null && board.runningAnimation == null);
        }
        return card;
    }

    /** The texts that the activity shows. */
    protected static ArrayList<String> shownTexts(Activity activity) {
        ArrayList<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, ArrayList<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
