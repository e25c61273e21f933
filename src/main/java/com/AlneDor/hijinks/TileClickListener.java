/*
 * Set on a zoomed tile when its zoom ends; clicking the tile itself hands it to the activity's
 * dismissTile.
 */
package com.AlneDor.hijinks;

import android.view.View;

class TileClickListener implements View.OnClickListener {

    final TileAnimationEndListener endListener;

    TileClickListener(TileAnimationEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public void onClick(View view) {
        endListener.mainActivity.dismissTile(endListener.tile);
    }
}
