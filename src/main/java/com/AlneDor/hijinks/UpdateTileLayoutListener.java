package com.AlneDor.hijinks;

import android.view.ViewTreeObserver;

import com.AlneDor.hijinks.Model.TileCardView;

/**
 * This waits for a layout pass so that widthCard.getWidth() returns a measured width.
 */
class UpdateTileLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity mainActivity;
    final TileCardView tile;
    final TileCardView widthCard;
    final int height;

    UpdateTileLayoutListener(MainActivity a, TileCardView t, TileCardView w, int h) {
        this.mainActivity = a;
        this.tile = t;
        this.widthCard = w;
        this.height = h;
    }

    @Override
    public void onGlobalLayout() {
        tile.addOverlay(mainActivity, mainActivity.rootLayout);
        // The overlay must already be in the root layout before init runs.
        tile.init(tile.tileData.image, mainActivity.spacing, mainActivity, widthCard.getWidth(), height);

        // Remove the layout listener once we're done.
        tile.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Add another to zoom the card once it is laid out again.
        tile.getViewTreeObserver().addOnGlobalLayoutListener(new ShowLayoutListener(this));
    }
}
