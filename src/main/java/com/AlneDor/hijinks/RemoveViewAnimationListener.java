/*
 * Removes the card's overlay from the activity's root layout only once its fade animation ends, so
 * the overlay stays in place while fading; start and repeat events do nothing.
 */
package com.AlneDor.hijinks;

import android.view.animation.Animation;

class RemoveViewAnimationListener implements Animation.AnimationListener {
    final TileButtonClickListener buttonListener;

    RemoveViewAnimationListener(TileButtonClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void onAnimationEnd(Animation a) {
        buttonListener.setupListener.mainActivity.rootLayout.removeView(buttonListener.setupListener.card.overlay);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }

    @Override
    public void onAnimationStart(Animation a) {
    }
}
