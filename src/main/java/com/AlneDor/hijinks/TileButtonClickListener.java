/*
 * Handles a click on a card's tile container by fading the overlay out over 200 ms, with removal
 * on end, while the card is either animated out or dismissed depending on the setup flag.
 */
package com.AlneDor.hijinks;

import android.view.View;
import android.view.animation.AlphaAnimation;

class TileButtonClickListener implements View.OnClickListener {

    final TileSetupListener setupListener;

    TileButtonClickListener(TileSetupListener listener) {
        this.setupListener = listener;
    }

    @Override
    public void onClick(View view) {
        // When you click the button...

        // Fade the overlay out, then remove it.
        AlphaAnimation shrinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        shrinkAnimation.setDuration(200);
        shrinkAnimation.setAnimationListener(new RemoveViewAnimationListener(this));
        setupListener.card.overlay.startAnimation(shrinkAnimation);

        // With dismissImmediately set, the card skips the out animation and goes straight to
        // dismissCard.
        if (!setupListener.dismissImmediately) {
            // Animate the card out.
            setupListener.mainActivity.animateCardOut(setupListener.card, false);
        }
        else {
            setupListener.mainActivity.dismissCard(setupListener.card);
        }

    }
}
