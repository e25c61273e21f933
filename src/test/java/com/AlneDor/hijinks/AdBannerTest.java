/*
 * Checks that tier one decides between banner ads and the cards row. Without it the board has
 * exactly one loaded, visible AdView and no scrollView. With it there is no AdView, and the
 * scrollView is shown.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest extends AppTestSupport {

    /**
     * Walks the view tree depth-first, adding every AdView to the same list so that nested groups
     * report into one result.
     */
    private static ArrayList<AdView> adViews(View view, ArrayList<AdView> found) {
        if (view instanceof AdView) found.add((AdView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            adViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void boardWithoutTierOneShowsOneLoadedAdBanner() {
        MainActivity board = startBoard().get();
        ArrayList<AdView> ads = adViews(board.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(1, ads.size());
        assertTrue(ads.get(0).isLoaded());
        // isShown and a positive height together prove the banner is really on screen and not just
        // loaded.
        assertTrue(ads.get(0).isShown() && ads.get(0).getHeight() > 0);
        assertNull(board.scrollView);
    }

    @Test
    public void boardWithTierOneShowsTheCardsRowInsteadOfAds() {
        unlockTierOne();
        MainActivity board = startBoard().get();
        assertTrue(adViews(board.getWindow().getDecorView(), new ArrayList<>()).isEmpty());
        assertTrue(board.scrollView.isShown());
    }
}
