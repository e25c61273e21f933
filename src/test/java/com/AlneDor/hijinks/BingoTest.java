/*
 * Checks bingo lines on the board. Completing a line shows the bingo text and last-bingo time,
 * adds today to the bingo train and changes the title colour; unmarking takes today's entry back.
 * A second test seeds marks in storage and counts the four lines through the centre. These lines
 * need tile 13 only once a custom image file exists.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.UITile;
import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BingoTest extends AppTestSupport {

    @Test
    public void completingALineShowsBingoAndGrowsTheTrainAndUnmarkingTakesTodaysEntryBack() {
        HashMap<Integer, Long> train = new HashMap<>();
        // Seeds the train with one entry dated exactly 24 hours before now, in seconds, so today's
        // bingo makes it two.
        train.put(0, AppStorage.nowSeconds() - 24 * 60 * 60);
        AppStorage.saveBingoTrain(train, context());
        MainActivity board = startBoard().get();
        // The title colour the board shows for the one-entry train, asserted again once the train
        // shrinks back.
        assertEquals(Color.argb(255, 94, 78, 22), board.titleTextView.getCurrentTextColor());

        // With the centre counted as marked, tiles 11, 12 and 14 leave the middle row one short,
        // so no bingo shows yet.
        for (int number : new int[]{11, 12, 14}) toggleByTapping(board, number);
        assertEquals(View.GONE, board.bingoText.getVisibility());
        toggleByTapping(board, 15);
        waitFor(() -> board.bingoText.getVisibility() == View.VISIBLE);
        Calendar last = Calendar.getInstance();
        // The stored time is in seconds and Calendar takes milliseconds; minutes are zero-padded,
        // so 9h05 reads "Last bingo: 9:05".
        last.setTimeInMillis(AppStorage.getLastBingoTime(board) * 1000);
        assertEquals(String.format("Last bingo: %d:%02d", last.get(Calendar.HOUR_OF_DAY), last.get(Calendar.MINUTE)),
                board.bingoTimeTextView.getText().toString());
        assertEquals(2, AppStorage.getBingoTrain(board).size());
        assertEquals(Color.argb(255, 140, 116, 35), board.titleTextView.getCurrentTextColor());

        // Unmarking 11 breaks the row, removes today's entry and restores the first colour.
        toggleByTapping(board, 11);
        assertEquals(1, AppStorage.getBingoTrain(board).size());
        assertEquals(Color.argb(255, 94, 78, 22), board.titleTextView.getCurrentTextColor());
    }

    @Test
    public void fourMarksCompleteTheCentreLinesUntilACustomImageMakesThemNeedTile13() throws IOException {
        MainActivity first = startBoard().get();
        // Four lines through the centre, in groups of four: the middle row, the middle column and
        // both diagonals.
        for (int number : new int[]{11, 12, 14, 15, 3, 8, 18, 23, 1, 7, 19, 25, 5, 9, 17, 21}) {
            // Marks are written straight to storage; the next board start reads them and builds
            // its bingos from them.
            AppStorage.markTileCompleted(first.entriesByNumber.get(number).name, context());
        }
        MainActivity board = startBoard().get();
        assertEquals(4, board.countBingos());
        // Tile 12 lies on a completed line, so its overlay is the bingo drawable and not the plain
        // mark.
        assertEquals(R.drawable.bingod_tile, shadowOf(board.tilesByNumber.get(12).overlayImage.getDrawable()).getCreatedFromResId());

        // Only the file's presence matters; these three bytes are never read as an image by the
        // test.
        try (FileOutputStream out = new FileOutputStream(ImageLoader.getFilePath("customImage.jpg", context()))) {
            out.write(new byte[]{1, 2, 3});
        }
        MainActivity withImage = startBoard().get();
        assertEquals(0, withImage.countBingos());
        assertEquals(R.drawable.marked_tile, shadowOf(withImage.tilesByNumber.get(12).overlayImage.getDrawable()).getCreatedFromResId());

        AppStorage.markTileCompleted(withImage.tilesByNumber.get(13).info.name, context());
        assertEquals(4, startBoard().get().countBingos());
    }

    /** Taps the tile, waits for its zoom, taps the mark button, waits for the dismissal and closes any card it brings up. */
    private static void toggleByTapping(MainActivity board, int number) {
        // A card that comes in after the toggle is closed, so the next tap reaches the board and
        // not the card.
        if (toggleTile(board, board.tilesByNumber.get(number)) != null) {
            board.zoomedCard.tileContainer.performClick();
            waitFor(() -> board.zoomedCard == null);
        }
    }
}
