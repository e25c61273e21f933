package com.AlneDor.hijinks;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.AlneDor.hijinks.Model.AppStorage;
import com.alnedor.hijinks.R;

// This is the help screen for the app. It shows a title and a list of help texts.
public class HelpActivity extends ReloadableActivity {
    // Declare All The Layout Variables
    TextView titleView;
    ImageButton backButton;
    ScrollView scrollView;
    RelativeLayout rootLayout;
    ProgressBar progressBar;
    int screenHeight;
    int screenWidth;
    int margin;
    
    // Adds one help text box at the given offset and returns the height it takes up.
    @SuppressLint("RestrictedApi")
    public int addHelpText(int yOffset, String helpText, int maxLines, boolean isLast) {

        // The box height depends on the orientation.
        int viewHeight = screenHeight / 6;
        // A box is a sixth of the screen height in portrait and a sixth of the width in landscape.
        // For example, a 1080x1920 portrait screen gives 320 px.
        if (isLandscape) {
            viewHeight = screenWidth / 6;
        }

        // Create a text view for the text.
        AppCompatTextView subtextView = new AppCompatTextView(this);
        RelativeLayout.LayoutParams subtextLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        subtextLayout.setMargins(0, yOffset, 0, 0);
        subtextView.setLayoutParams(subtextLayout);
        subtextView.setPadding(5, margin / 2, 5, margin / 2);
        subtextView.setText(helpText);
        subtextView.setTextColor(Color.BLACK);
        subtextView.setMaxLines(maxLines);
        subtextView.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        subtextView.setGravity(Gravity.CENTER);
        subtextView.setAutoSizeTextTypeUniformWithConfiguration(12, 26, 1, TypedValue.COMPLEX_UNIT_DIP);


        // Add the bottom border unless this is the last text box in the list.
        if (!isLast) {
            subtextView.setBackgroundResource(R.drawable.bottom_border);
        }

        // At the end, always add the view.
        rootLayout.addView(subtextView);
        // The returned height leaves a margin/2 gap before the next box's top. With margin 54 and
        // a 320 px box this is 347.
        return (viewHeight + (margin / 2));

    }

    /**
     * Offsets start at 0 within rootLayout, and each call stacks the next box below the last.
     */
    public void addHelpTexts() {
        boolean unlocked = AppStorage.isUnlockedTierOne(this);

        int currentOffset = 0;

        // Add the three common help texts then optionally the fourth one.
        currentOffset += addHelpText(currentOffset, getString(R.string.helpOne), 5, false);
        currentOffset += addHelpText(currentOffset, getString(R.string.helpTwo), 5, false);
        // The third box loses its border only when it is the last one, which happens when tier one
        // is locked.
        currentOffset += addHelpText(currentOffset, getString(R.string.helpThree), 5, !unlocked);
        if (unlocked) {
            currentOffset += addHelpText(currentOffset, getString(R.string.helpFour), 7, true);
        }
    }
    
    /**
     * setContentView replaces the whole view tree, so every field is fetched again on each call.
     */
    @Override
    @SuppressLint("NewApi")
    public void setupLayout() {
        // Setup The Content View. Rip Out The Layout Elements, And Redo The Layout for Programmatic Rendering
        setContentView(R.layout.activity_help);
        scrollView = findViewById(R.id.helpScrollView);
        rootLayout = findViewById(R.id.helpLayout);
        titleView = findViewById(R.id.titleTextView);
        backButton = findViewById(R.id.backButton);
        progressBar = findViewById(R.id.progressBar1);
        // The bar stays hidden until the screen is left, and is shown while finish() runs.
        progressBar.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // A square screen counts as landscape because the test uses strict greater-than.
        isLandscape = screenHeight > screenWidth ? false : true;
        
        // Adjust Title Settings
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isLandscape ? screenHeight / 6 : screenHeight / 10);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(screenWidth / 15, 20, screenWidth / 15, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(R.string.helpTitle);
        titleView.setMaxLines(1);
        titleView.setTypeface(ResourcesCompat.getFont(this, R.font.fatternregular));
        titleView.setGravity(Gravity.CENTER);
        titleView.setAutoSizeTextTypeUniformWithConfiguration(12, 50, 1, TypedValue.COMPLEX_UNIT_DIP);
        titleView.setBackgroundResource(R.drawable.bottom_border);

        // Adjust the Help Text Scroll View In Whatever Orientation
        margin = screenWidth / 20;
        // On screens wider than 1000 px the scroll view is capped at 1000 px and centred.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(screenWidth > 1000 ? 1000 : ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollParams.setMargins(margin, margin, margin, 0);
        scrollParams.addRule(RelativeLayout.BELOW, titleView.getId());
        scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(scrollParams);
        
        // Get Rid of Margins On Root Layout.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);

        // Wire Events
        backButton.setBackground(null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                finish();
            }
        });
        
        // Add The Help Text Elements
        addHelpTexts();
        
    }
    
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // This matches the back button's handler, so both exits show the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }
}
