/*
 * Robolectric tests of the free space, tile 13 on the board. With tier one unlocked, tapping the
 * free space starts an image pick. The returned image is shown on the tile and, once the board
 * resumes and rebuilds, tile 13 counts toward bingo lines. pickImage pauses, stops and restarts
 * the activity before delivering the result, as Android does when another app covers it.
 * finishReturn then resumes the board and waits for the progress bar to go. Without tier one,
 * neither a tap nor a long press starts anything.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.UITile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomImageTest extends AppTestSupport {

    @Test
    public void aPickedImageFillsTheFreeSpaceWhichThenZoomsCanBeReplacedAndCompletesLines() throws Exception {
        unlockTierOne();
        ActivityController<MainActivity> controller = startBoard();
        MainActivity board = controller.get();
        // Before any image, the line at index 3 holds only four numbers, because tile 13 is left
        // out of the row until it has an image.
        assertArrayEquals(new int[]{11, 12, 14, 15}, board.bingoLines.get(3));

        // An odd size of 37 by 23 lets the width and height checks tell the picked picture apart
        // from any default drawable.
        pickImage(controller, Uri.fromFile(writeImage(37, 23)));

        assertEquals(37, shownBitmap(board.tilesByNumber.get(13)).getWidth());
        assertEquals(23, shownBitmap(board.tilesByNumber.get(13)).getHeight());
        // After the resume and rebuild the same picture is still shown, and 13 now joins both the
        // row at index 3 and the column at index 8.
        finishReturn(controller);
        assertEquals(37, shownBitmap(board.tilesByNumber.get(13)).getWidth());
        assertArrayEquals(new int[]{11, 12, 13, 14, 15}, board.bingoLines.get(3));
        assertArrayEquals(new int[]{3, 8, 13, 18, 23}, board.bingoLines.get(8));

        // A long press on a tile that already has an image starts the picker again with the same
        // request code, so the image can be replaced.
        board.tilesByNumber.get(13).rootLayout.performLongClick();
        assertEquals(42938, shadowOf(board).getNextStartedActivityForResult().requestCode);

        // Once an image is set, a plain tap zooms instead of picking; idleFor(1000) lets the zoom
        // finish, so animating is false and the zoomed view sits in rootLayout.
        board.tilesByNumber.get(13).rootLayout.performClick();
        assertNotNull(board.zoomedTile);
        idleFor(1000);
        assertEquals(board.rootLayout, board.zoomedTile.getParent());
        assertFalse(board.animating);
        assertEquals(View.VISIBLE, board.zoomedTile.getVisibility());
        assertEquals("Custom Image", board.zoomedTile.captionText.getText().toString());
    }

    @Test
    public void anUnreadablePickLeavesTheFreeSpaceWithoutAnImage() throws Exception {
        unlockTierOne();
        ActivityController<MainActivity> controller = startBoard();
        MainActivity board = controller.get();

        // The named file is never written, so the returned URI cannot be read.
        pickImage(controller, Uri.fromFile(new File(context().getCacheDir(), "gone.jpg")));
        finishReturn(controller);

        // No customImage.jpg is left behind, and the row at index 3 still skips 13.
        assertFalse(new File(ImageLoader.getImagePath("customImage.jpg", board)).exists());
        assertArrayEquals(new int[]{11, 12, 14, 15}, board.bingoLines.get(3));
    }

    @Test
    public void withoutTierOneTheFreeSpaceDoesNotAskForAnImage() {
        MainActivity board = startBoard().get();

        // Both kinds of tap are tried, and neither may start an activity or zoom the tile.
        board.tilesByNumber.get(13).rootLayout.performClick();
        board.tilesByNumber.get(13).rootLayout.performLongClick();

        assertNull(shadowOf(board).getNextStartedActivity());
        assertNull(board.zoomedTile);
    }

    /** Taps the free space, then the picker returns the given image as Android delivers it. */
    private static void pickImage(ActivityController<MainActivity> controller, Uri image) {
        MainActivity board = controller.get();
        board.tilesByNumber.get(13).rootLayout.performClick();
        IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        // The picker must be a pick from the external images collection with the board's request
        // code.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(42938, pick.requestCode);
        // The result arrives after restart but before resume, as on a device, so callers must run
        // finishReturn afterwards to bring the board back.
        controller.pause().stop();
        controller.restart();
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** The board comes back to the front, syncs and rebuilds itself. */
    private void finishReturn(ActivityController<MainActivity> controller) {
        controller.resume();
        // waitFor polls until the progress bar is GONE, which marks the end of the sync and
        // rebuild.
        waitFor(() -> controller.get().progressBar.getVisibility() == View.GONE);
    }

    private static Bitmap shownBitmap(UITile tile) {
        // Casts to BitmapDrawable, so a tile showing another drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) tile.tileImage.getDrawable()).getBitmap();
    }

    private static File writeImage(int width, int height) throws Exception {
        // Writes a solid blue PNG to the cache directory; each call overwrites picked.png.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
