// Stand-in for AdMob's AdView (ads are not available here): loading "succeeds" offline by showing
// the text "Ad" centred on a plain light background; it measures to its ad size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    // Sets the ad size.
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    // The ad size (for tests).
    public AdSize getAdSize() {
        return adSize;
    }

    // Sets the ad unit id.
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads an ad: shows "Ad" centred on a light background.
    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        loaded = true;
    }

    // Whether loadAd has run (for tests).
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int w = (int) (adSize.getWidth() * density + 0.5f);
        int h = (int) (adSize.getHeight() * density + 0.5f);
        // Let TextView lay out its text at that size, then keep exactly the ad size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }
}
