/*
 * Second layout step for a card: after UpdateTileLayoutListener has initialised it and layout runs
 * again, this starts the zoom and removes itself so it fires once.
 */
package com.AlneDor.hijinks;

import android.view.ViewTreeObserver;

class ShowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final UpdateTileLayoutListener updateListener;

    ShowLayoutListener(UpdateTileLayoutListener listener) {
        this.updateListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        updateListener.mainActivity.animateCardToZoom(updateListener.tile);

        // Remove the layout listener once we're done.
        updateListener.tile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
