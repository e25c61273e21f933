package com.AlneDor.hijinks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.AlneDor.hijinks.Model.UITile;
import com.alnedor.hijinks.R;

/**
 * Runs when the tile zoom animation finishes. It first clears the activity's animation state, then
 * adds the tile's controls.
 */
class TileAnimationEndListener extends AnimatorListenerAdapter{
    final MainActivity mainActivity;
    final UITile tile;
    final UITile boardTile;

    TileAnimationEndListener(MainActivity a, UITile t, UITile b) {
        this.mainActivity = a;
        this.tile = t;
        this.boardTile = b;
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so the controls are added even then.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clear the reference to the running animation.
        mainActivity.runningAnimation = null;
        mainActivity.animating = false;

        // Add the close button, caption and tooltip.
        tile.addCloseButton(mainActivity);
        tile.addCaption(mainActivity, mainActivity.longSide, mainActivity.rootLayout);
        tile.addTooltip(mainActivity, mainActivity.shortSide);

        // Dim the mark button if the tile is already marked.
        boolean initialState = mainActivity.bingoTiles.contains(tile.getTag());
        // An already-marked tile shows its mark button at half opacity.
        float newAlpha = initialState ? 0.5f : 1.0f;

        // Fade the mark button in.
        tile.tooltipText.setAlpha(0.0f);
        tile.tooltipText.setText(R.string.tileMarkButton);
        tile.tooltipText.setOnClickListener(new MarkClickListener(this));

        tile.tooltipText.animate().alpha(newAlpha).setDuration(200);

        // Clicking the tile itself dismisses it.
        tile.setOnClickListener(new TileClickListener(this));
    }
}
