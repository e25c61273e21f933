/*
 * Waits for a global layout pass, then reads the card and dismiss flag from the shared setup
 * listener and hands them to the activity's animateCardToSlot.
 */
package com.AlneDor.hijinks;

import android.view.ViewTreeObserver;

class ApplyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TileSetupListener setupListener;

    ApplyLayoutListener(TileSetupListener listener)
    {
        this.setupListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        setupListener.mainActivity.animateCardToSlot(setupListener.card, setupListener.dismissImmediately);

        // Remove the layout listener once we're done.
        setupListener.card.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
