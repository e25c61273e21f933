/*
 * Prepares a card on its first layout pass by adding the overlay, initialising it with size as
 * both dimensions and wiring the tile container's click, then hands off to ApplyLayoutListener for
 * the container's next layout.
 */
package com.AlneDor.hijinks;

import android.view.ViewTreeObserver;

import com.AlneDor.hijinks.Model.TileCardView;

class TileSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity mainActivity;
    final TileCardView card;
    final int size;
    /**
     * Read later by ApplyLayoutListener and TileButtonClickListener through this object rather
     * than copied into them.
     */
    final boolean dismissImmediately;

    TileSetupListener(MainActivity a, TileCardView c, int s, boolean d) {
        this.mainActivity = a;
        this.card = c;
        this.size = s;
        this.dismissImmediately = d;
    }

    @Override
    public void onGlobalLayout() {
        card.addOverlay(mainActivity, mainActivity.rootLayout);
        card.init(card.tileData.image, mainActivity.spacing, mainActivity, size, size);

        // Handle clicks on the tile container.
        card.tileContainer.setOnClickListener(new TileButtonClickListener(this));

        // Remove this listener and wait for the tile container's layout.
        card.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        card.tileContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ApplyLayoutListener(this));
    }
}
