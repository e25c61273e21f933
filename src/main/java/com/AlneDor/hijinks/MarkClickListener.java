package com.AlneDor.hijinks;

import android.view.View;

/**
 * Passes zoomTile, not the view that was clicked, to onTileClicked.
 */
class MarkClickListener implements View.OnClickListener {

    final TileAnimationEndListener endListener;

    MarkClickListener(TileAnimationEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public void onClick(View view) {
        endListener.mainActivity.onTileClicked(endListener.zoomTile);
    }
}
