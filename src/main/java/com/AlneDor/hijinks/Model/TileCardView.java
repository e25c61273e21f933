/*
 * Builds a rounded card holding a square tile: a progress bar, an image and a text view stacked in
 * a RelativeLayout. For an expanded view, it can also add a dimmed overlay with a title section
 * and a bottom section, sized from margin, expandedSize and isWide. An init overload must run
 * first, because it creates the tileContainer and progressBar that addCloseButton and loadImage
 * use. The sections need addOverlay to have run and tileData to be set. addTitleSection must come
 * before addBottomSection, because it computes the sectionHeight that the bottom section reuses.
 * Sizes are pixel values cast to int when applied.
 */
package com.AlneDor.hijinks.Model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.alnedor.hijinks.R;

public class TileCardView extends CardView {
    public TextView titleLabel;
    public TextView bottomLabel;
    public RelativeLayout tileContainer;
    public TextView titleView;
    public ImageView tileImage;
    public ImageView closeButton;
    public RelativeLayout overlay;
    public RelativeLayout bottomSection;
    public RelativeLayout titleSection;
    public ProgressBar progressBar;
    /**
     * Supplies the section labels: text goes to the title section and title to the bottom section.
     */
    public Badge tileData;
    float cornerRadius;
    double margin;
    /**
     * When false, both sections are centred horizontally: the title below topOffset + expandedSize
     * and the bottom section at the layout's bottom edge. When true, both sit in a column offset
     * right by margin + expandedSize.
     */
    public boolean isWide;
    double expandedSize;
    /**
     * Set by addTitleSection and reused by addBottomSection; it stays 0 until the title section is
     * added.
     */
    double sectionHeight;
    double tileSize;
    /**
     * Top offset of the expandedSize span, used only when placing the narrow title section.
     */
    public double topOffset;
    public double leftOffset;
    public TileCardView(Context context) {
        super(context);
    }


    public void addCloseButton(Activity activity) {
        // Needs init to have run, since the button is added to tileContainer.
        closeButton = new ImageView(activity);
        tileContainer.addView(closeButton);
        // The button is one eighth of the tile, for example 50 px on a 400 px tile, inset margin /
        // 6 from the top and end edges.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (tileSize / 8), (int) (tileSize / 8));
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, (int) (margin / 6), (int) (margin / 6), 0);

        closeButton.setLayoutParams(params);

        closeButton.setImageResource(R.drawable.close_symbol);
    }

    /**
     * This overload leaves expandedSize at 0, and both section builders use expandedSize as their
     * width.
     */
    public void init(String imageName, double margin, Activity activity, double tileSize) {
        this.margin = margin;
        this.tileSize = tileSize;

        tileContainer = new RelativeLayout(activity);
        addView(tileContainer);
        // The container is a fixed tileSize square inside the card. The children below fill it and
        // are drawn in the order added, so the image sits over the progress bar and the text view
        // over both.
        LayoutParams params = new LayoutParams((int) tileSize, (int) tileSize);
        tileContainer.setLayoutParams(params);


        progressBar = new ProgressBar(getContext());
        tileContainer.addView(progressBar);
        RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressParam);

        tileImage = new ImageView(activity);
        tileContainer.addView(tileImage);
        ViewGroup.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tileImage.setLayoutParams(imageParams);
        tileImage.setScaleType(ImageView.ScaleType.FIT_XY);

        titleView = new TextView(activity);
        tileContainer.addView(titleView);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleParams);

        loadImage(imageName, activity);
        cornerRadius = 5f;
        setRadius(cornerRadius);

    }

    public void addOverlay(Context context, RelativeLayout layout) {


        overlay = new RelativeLayout(context);
        // The overlay goes into the given layout, not this card, so it covers whatever that layout
        // shows. An alpha of 178 of 255 makes it about 70% opaque black.
        layout.addView(overlay);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(overlayParams);
        overlay.setBackgroundColor(Color.argb(178, 0, 0, 0));

        // Swallow clicks so they don't reach the views underneath
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

    }

    @SuppressLint("NewApi")
    public int addTitleSection(Context context, int expandedLayoutHeight) {

        // Section width comes from expandedSize, not tileSize.
        double sectionWidth = expandedSize;
        if (isWide == false) {
            // For example, height 1000, expandedSize 500 and margin 20 give (1000 - 500) / 2.5 -
            // 20 = 180.
            sectionHeight = (((double) expandedLayoutHeight - sectionWidth) / 2.5) - margin;
            titleSection = new RelativeLayout(context);
            overlay.addView(titleSection);
            // Centred horizontally with its top at topOffset + expandedSize, so it starts right
            // where that span ends.
            RelativeLayout.LayoutParams titleSectionParams = new RelativeLayout.LayoutParams(((int) sectionWidth), ((int) ((sectionHeight))));
            titleSectionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleSectionParams.setMargins(0, (int) (topOffset + expandedSize), 0, 0);
            titleSection.setLayoutParams(titleSectionParams);
            titleSection.setBackgroundResource(R.drawable.black_grey_roundedbottom_border);
        } else {
            // For example, expandedSize 500 and margin 20 give a width of 500 * 0.8 - 10 = 390
            // and a height of 195.
            sectionWidth = sectionWidth * .8;
            sectionWidth = sectionWidth - margin / 2;
            sectionHeight = sectionWidth * (0.5);
            titleSection = new RelativeLayout(context);
            overlay.addView(titleSection);
            RelativeLayout.LayoutParams titleSectionParams = new RelativeLayout.LayoutParams(((int) (sectionWidth)), ((int) (sectionHeight)));
            // The left margin of margin + expandedSize places the section beside that span. Its
            // top is 0.55 of expandedSize down, below the bottom section placed at 0.12.
            titleSectionParams.setMargins((int) margin + (int) expandedSize, (int) (expandedSize * .55), 0, 0);
            titleSection.setLayoutParams(titleSectionParams);
            titleSection.setBackgroundResource(R.drawable.black_grey_rounded_border);

        }


        double labelWidth = sectionWidth;

        // The label loses a seventh of the section width and an eighth of its height. For example,
        // a 500 by 180 section gives a label about 428 by 157.5, with 10% of that width padded on
        // each side.
        double menuOffset = labelWidth / 7;
        labelWidth = labelWidth - menuOffset;
        int textRatio = 8;
        double titleHeight = (sectionHeight - (sectionHeight / textRatio));


        titleLabel = new TextView(context);
        titleSection.addView(titleLabel);
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(((int) labelWidth), ((int) (titleHeight)));
        titleLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLabel.setLayoutParams(titleLabelParams);

        titleLabel.setPadding((int) (labelWidth * .1), 0, (int) (labelWidth * .1), 0);

        titleLabel.setTextColor(Color.BLACK);
        titleLabel.setMaxLines(2);
        Typeface titleFont = ResourcesCompat.getFont(context, R.font.reguloza_regular);
        titleLabel.setTypeface(titleFont);
        titleLabel.setGravity(Gravity.CENTER);
        // Text shrinks from 28 dip down to 6 dip in 1 dip steps to fit two lines. This call needs
        // API 26, which the NewApi suppression covers.
        titleLabel.setAutoSizeTextTypeUniformWithConfiguration(
                6, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
        titleLabel.setText(tileData.text);

        return (int) sectionHeight;
    }

    @SuppressLint("NewApi")
    public void addBottomSection(Context context, int expandedLayoutHeight) {
        double sectionWidth = expandedSize;
        // The top margin expandedLayoutHeight - sectionHeight puts the section's bottom edge at
        // the layout height, for example 1000 - 180 = 820.
        if (isWide == false) {
            bottomSection = new RelativeLayout(context);
            overlay.addView(bottomSection);
            RelativeLayout.LayoutParams bottomSectionParams = new RelativeLayout.LayoutParams(((int) sectionWidth), ((int) ((sectionHeight))));
            bottomSectionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomSectionParams.setMargins(0, expandedLayoutHeight - ((int) sectionHeight), 0, 0);
            bottomSection.setLayoutParams(bottomSectionParams);
            bottomSection.setBackgroundResource(R.drawable.black_palecream_roundedtop_border);
        } else {
            // The width is derived like the wide title section's, while the height reuses the
            // sectionHeight that section stored.
            sectionWidth = sectionWidth * .8;
            sectionWidth = sectionWidth - margin / 2;

            bottomSection = new RelativeLayout(context);
            overlay.addView(bottomSection);
            RelativeLayout.LayoutParams bottomSectionParams = new RelativeLayout.LayoutParams(((int) (sectionWidth)), ((int) (sectionHeight)));
            // Wide layout: offset 0.12 * expandedSize from the top, against 0.55 * expandedSize
            // for the title section.
            bottomSectionParams.setMargins((int) margin + (int) expandedSize, (int) (expandedSize * .12), 0, 0);
            bottomSection.setLayoutParams(bottomSectionParams);
            bottomSection.setBackgroundResource(R.drawable.black_palecream_rounded_border);
        }

        // The label is sized and padded like the title label, but uses a different font and shows
        // tileData.title.
        double labelWidth = sectionWidth;


        double menuOffset = labelWidth / 7;
        labelWidth = labelWidth - menuOffset;
        int textRatio = 8;
        double labelHeight = (sectionHeight - (sectionHeight / textRatio));


        bottomLabel = new TextView(context);
        bottomSection.addView(bottomLabel);
        RelativeLayout.LayoutParams bottomLabelParams = new RelativeLayout.LayoutParams(((int) labelWidth), ((int) (labelHeight)));
        bottomLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomLabel.setLayoutParams(bottomLabelParams);

        bottomLabel.setPadding((int) (labelWidth * .1), 0, (int) (labelWidth * .1), 0);

        bottomLabel.setTextColor(Color.BLACK);
        bottomLabel.setMaxLines(2);
        Typeface subtitleFont = ResourcesCompat.getFont(context, R.font.fatternregular);
        bottomLabel.setTypeface(subtitleFont);
        bottomLabel.setGravity(Gravity.CENTER);
        bottomLabel.setAutoSizeTextTypeUniformWithConfiguration(
                6, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
        bottomLabel.setText(tileData.title);


    }

    /**
     * Use this overload when sections will be added, since it sets expandedSize.
     */
    public void init(String imageName, double margin, Activity activity, double tileSize, double expandedSize) {
        this.margin = margin;
        this.expandedSize = expandedSize;
        this.tileSize = tileSize;

        tileContainer = new RelativeLayout(activity);
        addView(tileContainer);
        LayoutParams params = new LayoutParams((int) tileSize, (int) tileSize);
        tileContainer.setLayoutParams(params);


        progressBar = new ProgressBar(getContext());
        tileContainer.addView(progressBar);
        RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressParam);

        tileImage = new ImageView(activity);
        tileContainer.addView(tileImage);
        ViewGroup.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tileImage.setLayoutParams(imageParams);
        tileImage.setScaleType(ImageView.ScaleType.FIT_XY);

        titleView = new TextView(activity);
        tileContainer.addView(titleView);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleParams);

        loadImage(imageName, activity);
        cornerRadius = 5f;
        setRadius(cornerRadius);
    }


    /**
     * Shows the progress bar before passing the image name, progress bar and image view to
     * ImageLoader.loadImage.
     */
    public void loadImage(String imageName, Activity activity) {
        progressBar.animate();
        progressBar.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(imageName, progressBar, tileImage, activity);
    }


}
