package com.AlneDor.hijinks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;

import com.AlneDor.hijinks.Model.TileCardView;

/**
 * Runs when the card fade finishes. Animator also calls it after a cancel, so the sections are
 * added either way.
 */
class FadeOutEndListener extends AnimatorListenerAdapter {
    final MainActivity mainActivity;
    final TileCardView card;

    FadeOutEndListener(MainActivity a, TileCardView c) {
        this.mainActivity = a;
        this.card = c;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clear the reference to the running animation.
        mainActivity.runningAnimation = null;
        // The flags are cleared before the sections are built.
        mainActivity.animating = false;

        // Make the background white.
        card.setBackgroundColor(Color.WHITE);

        // Add the close button, title section and bottom section.
        card.addCloseButton(mainActivity);
        card.addTitleSection(mainActivity, mainActivity.longSide);
        // The float topOffset is cut down to an int here.
        card.addBottomSection(mainActivity, (int) card.topOffset);

        // Clicking the card dismisses it.
        card.setOnClickListener(new FadeOutClickListener(this));
    }
}
