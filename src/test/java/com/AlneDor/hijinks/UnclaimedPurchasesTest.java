/*
 * Tests how the board handles purchases kept in local storage. startBoardAndClaim expects the
 * claim dialog on start and accepts it. An unvalidated purchase is sent to /verifyPurchase,
 * signing in first when there is no user. After a refusal it stays stored and tier one stays
 * locked. Unconsumed purchases are consumed without any verify call. boardOffersClaim compares the
 * latest dialog before and after creating the board to tell whether an offer appeared.
 */
package com.AlneDor.hijinks;

import static com.AlneDor.hijinks.PurchaseTest.dialogTitle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.AlneDor.hijinks.Model.AppStorage;
import com.alnedor.hijinks.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnclaimedPurchasesTest extends AppTestSupport {

    /** Starts the board, checks that it offers to claim the stored purchases and answers "Yes". */
    private MainActivity startBoardAndClaim() {
        MainActivity board = startBoard().get();
        assertEquals(board.getString(R.string.unclaimedPurchasesAvailable), dialogTitle());
        // The positive button accepts the claim; the short idle lets the work it starts get going
        // before callers assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        return board;
    }

    private void waitForRefusedValidation(MainActivity board) {
        waitFor(() -> board.getString(R.string.validationFailed).equals(dialogTitle()));
        assertEquals(1, server.requestCount("/verifyPurchase"));
        // After the refusal the pair token1 -> order1 is still stored unchanged, and exactly one
        // verify request was made.
        assertEquals(Collections.singletonMap("token1", "order1"), AppStorage.getUnvalidatedPurchases(context()));
        assertFalse(AppStorage.isUnlockedTierOne(context()));
    }

    @Test
    public void claimingAnUnvalidatedPurchaseValidatesItAndShowsTheRefusal() {
        FirebaseAuth.getInstance().signInAs("u1");
        AppStorage.addUnvalidatedPurchase(context(), "token1", "order1");
        waitForRefusedValidation(startBoardAndClaim());
    }

    @Test
    public void claimingWithoutUserSignsInFirstThenValidates() {
        AppStorage.addUnvalidatedPurchase(context(), "token1", "order1");
        MainActivity board = startBoardAndClaim();
        IntentForResult signIn = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(27867, signIn.requestCode);
        FirebaseAuth.getInstance().signInAs("u1");
        shadowOf(board).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        waitForRefusedValidation(board);
    }

    @Test
    public void claimingOnlyUnconsumedPurchasesConsumesThemAndDropsTheUnowned() {
        FirebaseAuth.getInstance().signInAs("u1");
        AppStorage.addUnconsumedPurchase(context(), "token2", "order2");
        startBoardAndClaim();
        // Nothing reported token2 to the billing client, so consuming it answers ITEM_NOT_OWNED;
        // the stored entry must still be dropped.
        waitFor(() -> AppStorage.getUnconsumedPurchases(context()).isEmpty());
        assertEquals(0, server.requestCount("/verifyPurchase"));
    }

    /** Whether creating the board offers to claim purchases. */
    private static boolean boardOffersClaim() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Only create() runs, which is enough for the offer dialog to appear.
        Robolectric.buildActivity(MainActivity.class).create();
        // A dialog instance different from before means this creation showed an offer; the same
        // instance, or null both times, means it did not.
        return ShadowAlertDialog.getLatestAlertDialog() != before;
    }

    @Test
    public void claimIsOfferedForUnvalidatedAlwaysAndForUnconsumedOnlyWithoutTierOne() {
        // Trace: nothing stored gives no offer; an unconsumed purchase gives one while tier one is
        // locked; unlocking tier one removes it; an unvalidated purchase brings it back despite
        // tier one.
        assertFalse(boardOffersClaim());
        AppStorage.addUnconsumedPurchase(context(), "token2", "order2");
        assertTrue(boardOffersClaim());
        unlockTierOne();
        assertFalse(boardOffersClaim());
        AppStorage.addUnvalidatedPurchase(context(), "token1", "order1");
        assertTrue(boardOffersClaim());
    }
}
