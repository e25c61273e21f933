/*
 * Installed on a card after its fade-out animation ends; any click passes that card to the
 * activity's dismissCard.
 */
package com.AlneDor.hijinks;

import android.view.View;

class FadeOutClickListener implements View.OnClickListener {

    final FadeOutEndListener endListener;

    FadeOutClickListener(FadeOutEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public void onClick(View view) {
        endListener.mainActivity.dismissCard(endListener.card);
    }
}
