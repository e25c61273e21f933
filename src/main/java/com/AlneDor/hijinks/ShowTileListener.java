/*
 * Runs after TileLayoutListener has initialised the tile and a new layout pass has measured it.
 */
package com.AlneDor.hijinks;

import android.view.View;
import android.view.ViewTreeObserver;

class ShowTileListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TileLayoutListener layoutListener;

    ShowTileListener(TileLayoutListener listener) {
        this.layoutListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        // The tile is made visible only here, then zoomed against widthTile; removing the listener
        // afterwards keeps later layout passes from restarting the zoom.
        layoutListener.tile.setVisibility(View.VISIBLE);
        layoutListener.mainActivity.animateTileToZoom(layoutListener.tile, layoutListener.widthTile);

        // Remove the layout listener once we're done.
        layoutListener.tile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
