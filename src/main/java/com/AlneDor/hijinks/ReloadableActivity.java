/*
 * Base activity whose subclasses build all their views in setupLayout; a configuration change
 * clears the view with id rootView and builds the layout again, and isResumed records whether the
 * activity is between onResume and onPause.
 */
package com.AlneDor.hijinks;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alnedor.hijinks.R;

public abstract class ReloadableActivity extends AppCompatActivity {
    public boolean isLandscape;
    public boolean isResumed;

    public abstract void setupLayout();

    public void rebuildLayout(){
        ((RelativeLayout)this.findViewById(R.id.rootView)).removeAllViews();
        setupLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If clearing rootView throws, for example because no such view is found, setupLayout
        // still runs, just without the clearing.
        try {
            this.rebuildLayout();
        } catch(Exception e){
            setupLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }
}
