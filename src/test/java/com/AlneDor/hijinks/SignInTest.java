/*
 * Covers the sign-in detour the board takes when buy or streaks is tapped with no user.
 * tapForSignIn asserts that the tap starts the sign-in intent for result with code 27867.
 * signInAndGetNextScreen signs u1 in, returns RESULT_OK and waits for the next started screen. It
 * requires a new /syncUserPost request and reports which screen opened. The cancel test feeds two
 * failed results and checks that nothing starts or syncs.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /** Taps the button without a signed-in user; returns the sign-in request it starts. */
    private static Intent tapForSignIn(MainActivity board, View button) {
        button.performClick();
        IntentForResult signIn = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(27867, signIn.requestCode);
        return signIn.intent;
    }

    /** Plays a successful sign-in; returns the class of the screen the board then opens. */
    private String signInAndGetNextScreen(MainActivity board, Intent signIn) {
        // Counted before signing in, so the later check passes only if this sign-in caused a
        // further sync request.
        int syncs = server.requestCount("/syncUserPost");
        FirebaseAuth.getInstance().signInAs("u1");
        shadowOf(board).receiveResult(signIn, Activity.RESULT_OK, null);
        // peek leaves the started intent queued, so the getNext call on the return line can still
        // take it.
        waitFor(() -> shadowOf(board).peekNextStartedActivityForResult() != null);
        assertTrue(server.requestCount("/syncUserPost") > syncs);
        return shadowOf(board).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void buyWithoutUserSignsInThenSyncsAndOpensPurchaseScreen() {
        MainActivity board = startBoard().get();
        Intent signIn = tapForSignIn(board, board.buyButton);
        assertEquals(PurchaseActivity.class.getName(), signInAndGetNextScreen(board, signIn));
    }

    @Test
    public void streaksAfterSignInOpensPurchaseScreenWithoutTierOneAndStreaksWithIt() {
        MainActivity board = startBoard().get();
        assertEquals(PurchaseActivity.class.getName(), signInAndGetNextScreen(board, tapForSignIn(board, board.streaksButton)));

        // Signing out forces the second tap through sign-in again; unlocking tier one is the only
        // other change, and it turns the destination from the purchase screen into streaks.
        FirebaseAuth.getInstance().signOut();
        unlockTierOne();
        assertEquals(StreaksActivity.class.getName(), signInAndGetNextScreen(board, tapForSignIn(board, board.streaksButton)));
    }

    @Test
    public void cancelledSignInLeavesTheBoardAsItWas() {
        MainActivity board = startBoard().get();
        int syncs = server.requestCount("/syncUserPost");
        shadowOf(board).receiveResult(tapForSignIn(board, board.buyButton), Activity.RESULT_CANCELED, null);
        // The second cancel carries an error response, so both a plain back-out and a failed
        // sign-in are covered.
        shadowOf(board).receiveResult(tapForSignIn(board, board.buyButton), Activity.RESULT_CANCELED,
                IdpResponse.errorIntent(3, "no network"));
        // Two seconds of idle give any delayed reaction time to start a screen or send a sync
        // before the checks.
        idleFor(2000);

        assertNull(shadowOf(board).getNextStartedActivityForResult());
        assertEquals(syncs, server.requestCount("/syncUserPost"));
        assertEquals(25, board.tilesByNumber.size());
    }
}
