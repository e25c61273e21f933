package com.AlneDor.hijinks;

import android.view.View;

/**
 * Passes the board tile, not the zoomed copy that was clicked, to onTileClicked.
 */
class MarkClickListener implements View.OnClickListener {

    final TileAnimationEndListener endListener;

    MarkClickListener(TileAnimationEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public void onClick(View view) {
        endListener.mainActivity.onTileClicked(endListener.boardTile);
    }
}
