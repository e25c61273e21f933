/*
 * Checks that tapping a board tile opens a zoomed copy whose mark button marks the tile. Marking
 * shows the marked_tile overlay and stores the tile's name in tile progress. A second board
 * started later restores the mark, and toggling again clears both the overlay and the stored
 * entry. openTile and toggleTile come from the shared support.
 */
package com.AlneDor.hijinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.UITile;
import com.alnedor.hijinks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkTileTest extends AppTestSupport {

    @Test
    public void tappingATileZoomsItAndItsMarkButtonMarksAndUnmarksIt() {
        MainActivity board = startBoard().get();
        UITile tile = board.tilesByNumber.get(1);

        UITile zoomed = openTile(board, tile);
        // The caption and button texts are read only after the zoomed image has loaded.
        waitFor(() -> zoomed.tileImage.getDrawable() != null);
        assertEquals(tile.info.text, zoomed.captionText.getText().toString());
        assertEquals(board.getString(R.string.tileMarkButton), zoomed.tooltipText.getText().toString());

        zoomed.tooltipText.performClick();
        // Marking closes the zoom, so zoomedTile returns to null.
        waitFor(() -> board.zoomedTile == null);
        assertEquals(View.VISIBLE, tile.overlayImage.getVisibility());
        assertEquals(R.drawable.marked_tile, shadowOf(tile.overlayImage.getDrawable()).getCreatedFromResId());
        assertTrue(AppStorage.getTileProgress(board).containsKey(tile.info.name));

        // A new board reads the same storage; the same name at tile 1 shows the day's tiles are
        // kept.
        MainActivity later = startBoard().get();
        UITile restored = later.tilesByNumber.get(1);
        assertEquals(tile.info.name, restored.info.name);
        assertEquals(View.VISIBLE, restored.overlayImage.getVisibility());
        assertEquals(R.drawable.marked_tile, shadowOf(restored.overlayImage.getDrawable()).getCreatedFromResId());

        // Toggling a marked tile hides the overlay and drops its name from progress.
        toggleTile(later, restored);
        assertEquals(View.GONE, restored.overlayImage.getVisibility());
        assertFalse(AppStorage.getTileProgress(later).containsKey(tile.info.name));
    }
}
