/*
 * Tests the purchase screen with a user signed in before each test. openConnected builds
 * PurchaseActivity and idles so billing connects and the price shows. dialogTitle reads the latest
 * alert dialog's title, or null when none has been shown. Covered here: a tap that starts billing
 * and ends unpaid, a completed purchase stored as unconsumed and unvalidated whose refused
 * verification shows purchasefailed, a pending purchase message naming the product, and taps
 * before billing is ready or with no user. Those last taps show connectionFailed and replace
 * billingClient.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.AlneDor.hijinks.Model.AppStorage;
import com.alnedor.hijinks.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestSupport {

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signInAs("u1");
    }

    private static PurchaseActivity openConnected() {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Idling lets the connection callback run and the price appear.
        idleFor(100);
        return screen;
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void tappingThePriceStartsBillingWhichEndsUnpaid() {
        PurchaseActivity screen = openConnected();
        // The price shown once billing is connected.
        assertEquals("$2.99", screen.priceText.getText().toString());

        screen.priceText.performClick();
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility()); // the billing flow runs
        idleFor(100);

        // No dialog appears: the flow ends unpaid without an error, and tier one stays locked.
        assertNull(dialogTitle());
        assertFalse(AppStorage.isUnlockedTierOne(context()));
    }

    @Test
    public void completedPurchaseIsStoredAndItsRefusedVerificationShowsPurchaseFailed() {
        PurchaseActivity screen = openConnected();
        screen.billingClient.reportPurchase(new Purchase("order1", "token1", "tier_one", 1));
        // The purchase is stored before verification is refused, so waitFor polls for the failure
        // dialog.
        waitFor(() -> screen.getString(R.string.purchasefailed).equals(dialogTitle()));

        assertEquals(Collections.singletonMap("token1", "order1"), AppStorage.getUnconsumedPurchases(context()));
        assertEquals(Collections.singletonMap("token1", "order1"), AppStorage.getUnvalidatedPurchases(context()));
        assertFalse(AppStorage.isUnlockedTierOne(context()));
    }

    @Test
    public void pendingPurchaseShowsThePendingMessageWithTheProductTitle() {
        PurchaseActivity screen = openConnected();
        screen.billingClient.reportPurchase(new Purchase("order2", "token2", "tier_one", 2));

        // A pending purchase shows the pendingPurchase dialog at once, and its message includes
        // the title "Tier one".
        assertEquals(screen.getString(R.string.pendingPurchase), dialogTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Tier one"));
    }

    private static void tapShowsConnectionFailedAndReconnects(PurchaseActivity screen) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        BillingClient old = screen.billingClient;
        screen.priceText.performClick();
        // A different dialog object proves the tap showed a new dialog rather than an older one
        // being read.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.connectionFailed), dialogTitle());
        // A new client instance shows the tap also started a reconnect.
        assertNotSame(old, screen.billingClient);
    }

    @Test
    public void priceTapBeforeBillingIsReadyOrWithoutUserShowsConnectionFailedAndReconnects() {
        // resumed but not yet visible: the main looper has not run, so billing is not ready
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).create().start().resume().get();
        tapShowsConnectionFailedAndReconnects(screen);
        // After idling, the new client connects and the price appears.
        idleFor(100);
        assertEquals("$2.99", screen.priceText.getText().toString());

        // With no user signed in, a tap fails the same way even though billing is ready.
        FirebaseAuth.getInstance().signOut();
        tapShowsConnectionFailedAndReconnects(screen);
    }
}
