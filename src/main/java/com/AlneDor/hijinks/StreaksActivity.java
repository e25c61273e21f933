/*
 * Shows the completed streaks. setupLayout runs from onCreate and again on each configuration
 * change through ReloadableActivity. It inflates activity_streaks, sizes the title, the
 * explanation box and the scroll area from the screen size in pixels, then calls populateStreaks.
 * populateStreaks takes the completed streaks from Streak, puts a bingo entry in front when more
 * than one bingo is stored, and stacks one row per streak with addStreakRow, where each call
 * returns how far down to start the next row. The back button and the system back both show the
 * progress bar and close the activity.
 */
package com.AlneDor.hijinks;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.Streak;
import com.alnedor.hijinks.R;

import java.util.ArrayList;

public class StreaksActivity extends ReloadableActivity {
    ImageButton backButton;
    TextView titleText;
    TextView explainText;
    RelativeLayout streakLayout;
    ScrollView streakScroll;
    ProgressBar progressBar;
    int screenHeight;
    int screenWidth;
    /**
     * A twentieth of the screen width, recomputed on each setupLayout; for example, a width of
     * 1080 gives 54 px. It sets the box margins and, halved, the gap between rows.
     */
    int margin;

    @Override
    @SuppressLint("NewApi")
    public void setupLayout() {
        setContentView(R.layout.activity_streaks);

        explainText = this.findViewById(R.id.explainTextView);
        streakScroll = this.findViewById(R.id.streakScrollView);
        streakLayout = this.findViewById(R.id.streakLayout);
        titleText = this.findViewById(R.id.titleTextView);
        backButton = this.findViewById(R.id.backButton);
        progressBar = this.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Orientation comes from the pixel size alone, so a square screen counts as landscape.
        if (screenHeight > screenWidth) isLandscape = false;
        else isLandscape = true;

        margin = screenWidth / 20;

        // The title takes 1/14 of the height in portrait and 1/6 in landscape; for example, a 2340
        // px tall portrait screen gives 167 px.
        int titleHeight = screenHeight / 14;
        if (isLandscape) titleHeight = screenHeight / 6;

        RelativeLayout.LayoutParams titleTextLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleHeight);
        titleTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTextLayout.setMargins(screenWidth / 15, 0, screenWidth / 15, 0);
        titleTextLayout.addRule(RelativeLayout.BELOW, backButton.getId());
        titleText.setLayoutParams(titleTextLayout);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(R.string.streakTitle);
        titleText.setMaxLines(1);
        titleText.setTypeface(ResourcesCompat.getFont(this, R.font.fatternregular));
        titleText.setGravity(Gravity.CENTER);
        titleText.setAutoSizeTextTypeUniformWithConfiguration(12, 50,
                1, 1);

        titleText.setBackgroundResource(R.drawable.bottom_border);

        // Wider screens cap the box at 900 px; narrower ones use MATCH_PARENT. The scroll area
        // below does the same with an 800 px cap.
        int explainTextWidth = screenWidth > 900 ? 900 : FrameLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams explainTextLayout = new RelativeLayout.LayoutParams(explainTextWidth, screenHeight / 5);
        explainTextLayout.addRule(RelativeLayout.BELOW, titleText.getId());
        explainTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        explainTextLayout.setMargins(margin, margin / 2, margin, 0);
        explainText.setLayoutParams(explainTextLayout);
        explainText.setText(R.string.explainTextView);
        explainText.setBackgroundResource(R.drawable.black_brown_rounded_border);
        explainText.setTextColor(Color.argb(255, 240, 240, 240));
        explainText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        explainText.setMaxLines(5);
        explainText.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        explainText.setAutoSizeTextTypeUniformWithConfiguration(8, 30,
                1, 1);
        explainText.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);

        int streakScrollWidth = screenWidth > 800 ? 800 : FrameLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams streakScrollLayout = new RelativeLayout.LayoutParams(streakScrollWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        streakScrollLayout.setMargins(margin, margin / 2, margin, margin / 2);
        streakScrollLayout.addRule(RelativeLayout.BELOW, explainText.getId());
        streakScrollLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        streakScroll.setLayoutParams(streakScrollLayout);
        streakScroll.setBackgroundResource(R.drawable.grey_beige_rounded_border);
        streakScroll.setPadding(5, 5, 10, 5);

        // Height wraps its content, so the scroll range grows as rows are added below one another
        // by their top margins.
        FrameLayout.LayoutParams streakLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        streakLayout.setLayoutParams(streakLayoutParams);

        // Removing the default background leaves only the button's own image.
        backButton.setBackground(null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreaksActivity.this.progressBar.setVisibility(View.VISIBLE);
                StreaksActivity.this.finish();
            }
        });

        populateStreaks();
    }

    @SuppressLint("RestrictedApi")
    public int addStreakRow(int yOffset, Streak item) {
        int sideSize = screenHeight / 7;
        if (isLandscape) sideSize = screenWidth / 7;

        RelativeLayout background = new RelativeLayout(this);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sideSize);
        backgroundParams.setMargins(0, yOffset, 0, 0);
        background.setLayoutParams(backgroundParams);
        streakLayout.addView(background);

        ImageView image = new ImageView(this);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(sideSize, sideSize);
        image.setLayoutParams(imageLayout);
        background.addView(image);
        image.setPadding(5, 5, 5, 5);
        // Unlike the tile images, no progress bar is passed here.
        ImageLoader.loadImage(item.image, null, image, this);

        AppCompatTextView title = new AppCompatTextView(this);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (0.25 * sideSize));
        // A left margin of sideSize starts the title just right of the image.
        titleLayout.setMargins(sideSize, 10, 0, 0);
        title.setLayoutParams(titleLayout);
        background.addView(title);
        title.setText(item.title);
        title.setTextColor(Color.argb(255, 240, 240, 240));
        title.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        title.setMaxLines(1);
        title.setTypeface(ResourcesCompat.getFont(this, R.font.fatternregular));
        title.setAutoSizeTextTypeUniformWithConfiguration(4, 18,
                1, 1);

        AppCompatTextView text = new AppCompatTextView(this);
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (0.75 * sideSize));
        // The text starts 10 px below the title's quarter-height band.
        textLayout.setMargins(sideSize, (int) (0.25 * sideSize) + 10, 0, 0);
        text.setLayoutParams(textLayout);
        background.addView(text);
        text.setText(item.text);
        text.setTextColor(Color.BLACK);
        text.setMaxLines(4);
        text.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        text.setAutoSizeTextTypeUniformWithConfiguration(8, 18,
                1, 1);

        return sideSize + margin / 2;

    }

    public void populateStreaks() {
        ArrayList<Streak> streaks = Streak.getCompletedStreaks(this);
        // Counts the entries in the list returned by AppStorage.getBingoTrain.
        int numberOfBingo = AppStorage.getBingoTrain(this).size();
        // More than one bingo earns its own entry at the top of the list
        if (numberOfBingo > 1) {
            Streak bingoStreak = new Streak();
            bingoStreak.image = "bingo.png";
            bingoStreak.title = numberOfBingo + " Bingo's";
            // The count goes between two string resources, and the title reads, for example, "3
            // Bingo's".
            bingoStreak.text = this.getString(R.string.bingoStreak1) + numberOfBingo + this.getString(R.string.bingoStreak2);
            streaks.add(0, bingoStreak);
        }

        // Rows go in at running offsets; with 361 px rows the tops are 0, 361, 722 and so on.
        int currentHeight = 0;
        for (Streak item : streaks) {
            currentHeight += addStreakRow(currentHeight, item);
        }
    }


    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // Same as the back button: the progress bar shows until the activity finishes.
        progressBar.setVisibility(View.VISIBLE);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }
}
