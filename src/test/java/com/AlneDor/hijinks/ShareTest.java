/*
 * Taps the board's share button and follows the result: a chooser started for result, wrapping an
 * ACTION_SEND whose stream is a content URI from the app's provider. A non-empty screenshot is
 * written to the external pictures directory, and a progress bar stays visible until the chooser's
 * result returns.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestSupport {

    @Test
    public void theShareButtonOffersAScreenshotOfTheBoardThroughTheAppsFileProvider() throws Exception {
        MainActivity board = startBoard().get();

        board.shareButton.performClick();

        // receiveResult below finds the request code by this same intent, so the board gets its
        // answer under code 53345.
        IntentForResult chooser = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(53345, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.alnedor.hijinks.provider", stream.getAuthority());

        File shot = new File(board.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "newShare.jpg");
        assertTrue(shot.length() > 0);
        // Querying the URI through the content resolver shows that the provider maps it to the
        // file on disk: the display name and size must both match.
        try (Cursor shared = board.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("newShare.jpg", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(shot.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Visible while the chooser is open; it hides only once the RESULT_OK comes back.
        assertEquals(View.VISIBLE, board.progressBar.getVisibility());
        shadowOf(board).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, board.progressBar.getVisibility());
    }
}
