/*
 * First of two layout steps for a board tile: on a layout pass it adds the overlay and initialises
 * the tile, then swaps itself for ShowTileListener, which shows and zooms it.
 */
package com.AlneDor.hijinks;

import android.view.ViewTreeObserver;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.UITile;

class TileLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity mainActivity;
    final UITile tile;
    final UITile widthTile;
    final int height;

    TileLayoutListener(MainActivity a, UITile t, UITile w, int h) {
        this.mainActivity = a;
        this.tile = t;
        this.widthTile = w;
        this.height = h;
    }

    @Override
    public void onGlobalLayout() {
        tile.addOverlay(mainActivity, mainActivity.rootLayout);
        // The width is read from widthTile as laid out at this moment, while the height is fixed
        // at construction; the tag is converted with AppStorage.toInteger.
        tile.initTile(tile.info.image, AppStorage.toInteger(tile.getTag()), mainActivity.spacing, mainActivity, widthTile.getWidth(), height);

        // Remove the layout listener once we're done.
        tile.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Add another to show the tile once it is laid out again.
        tile.getViewTreeObserver().addOnGlobalLayoutListener(new ShowTileListener(this));
    }
}
