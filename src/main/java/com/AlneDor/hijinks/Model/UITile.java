/*
 * Builds a square card tile out of views created in code: initTile or initPreview stores the sizes
 * and fills a tileSize-by-tileSize RelativeLayout with a spinner, an image view and a label, then
 * calls loadImage to show either the image or a text label. Further pieces are added on request: a
 * close icon inside the tile, a dimming overlay, and a caption bar and tooltip placed either
 * beside the tile container (wideLayout) or below it. The sizes set by the init methods, the
 * caller-set wideLayout, topOffset and info, and the captionHeight stored by addCaption are shared
 * between these calls. So an init method runs first, addCaption before addTooltip, and addOverlay
 * before addTooltip.
 */
package com.AlneDor.hijinks.Model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.alnedor.hijinks.R;

public class UITile extends CardView {
    public RelativeLayout rootLayout;
    public ImageView tileImage;
    public TextView tooltipText;
    public RelativeLayout bottomBar;
    public ImageView overlayImage;
    public TextView captionText;
    public TextView labelText;
    public RelativeLayout overlay;
    public ImageView closeIcon;
    public ProgressBar loadingBar;
    /**
     * Chosen by the caller, never set here; addCaption and addTooltip read it to place their views
     * to the right of the container (true) or centred below it (false).
     */
    public boolean wideLayout;
    public double leftOffset;
    /**
     * Top of the tile container in the parent, in px; only the narrow branches of addCaption and
     * addTooltip add it to their top margins.
     */
    public double topOffset;
    /**
     * addCaption reads info.text, so this must be assigned before addCaption is called.
     */
    public Tile info;
    double padding;
    /**
     * Set only by initTile; initPreview leaves it as it was, so caption and tooltip sizes depend
     * on initTile having run.
     */
    double containerWidth;
    double tileSize;
    /**
     * Written by addCaption and read by addTooltip; it stays 0 until addCaption runs.
     */
    double captionHeight;
    float cornerRadius;


    public UITile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITile(Context context) {
        super(context);
    }

    /**
     * Needs rootLayout from an init method. The icon side is an eighth of tileSize and it sits in
     * the top-right corner inset by padding / 6; for example, tileSize 400 and padding 30 give a
     * 50 px icon with 5 px margins.
     */
    public void addCloseButton(Activity activity) {
        int buttonHeight = (int) (tileSize / 8);

        closeIcon = new ImageView(activity);
        rootLayout.addView(closeIcon);

        RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
        imageViewLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        imageViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageViewLayout.setMargins(0, (int) (padding / 6.0), (int) (padding / 6.0), 0);
        closeIcon.setLayoutParams(imageViewLayout);
        closeIcon.setImageResource(R.drawable.close_symbol);
    }

    public void initPreview(String imageName, int tag, double padding, Activity activity, double tileSize) {
        this.padding = padding;
        this.tileSize = tileSize;
        rootLayout = new RelativeLayout(activity);
        this.addView(rootLayout);
        // The shadow background is set only when the stored file decodes to a bitmap, so a tile
        // without a stored image gets no shadow; the decoded bitmap is not kept.
        if (BitmapFactory.decodeFile(ImageLoader.getImagePath(imageName,activity)) != null) {
            this.setBackgroundResource(R.drawable.shadow);
        }
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                (int) tileSize, (int) tileSize);
        rootLayout.setLayoutParams(rootLayoutParams);

        // Children stack in the order they are added, so the spinner lies under the image, the
        // overlay image and the label, and a loaded image covers it.
        loadingBar = new ProgressBar(this.getContext());
        rootLayout.addView(loadingBar);
        RelativeLayout.LayoutParams loadingBarLayout = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingBar.setLayoutParams(loadingBarLayout);

        tileImage = new ImageView(activity);
        rootLayout.addView(tileImage);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tileImage.setLayoutParams(imageLayout);
        tileImage.setScaleType(ImageView.ScaleType.FIT_XY);

        overlayImage = new ImageView(activity);
        rootLayout.addView(overlayImage);
        RelativeLayout.LayoutParams overlayImageLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overlayImage.setLayoutParams(overlayImageLayout);
        overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts hidden; nothing in this class makes it visible.
        overlayImage.setVisibility(View.GONE);

        labelText = new TextView(activity);
        rootLayout.addView(labelText);
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        labelText.setLayoutParams(textLayout);

        loadImage(tag, imageName, activity);

        cornerRadius = 5;
        this.setRadius(cornerRadius);
    }

    /**
     * Covers parentView with black at alpha 178 of 255 (about 70 percent). addTooltip adds its
     * text to this layout, so this must run first.
     */
    public void addOverlay(Context context, RelativeLayout parentView) {
        overlay = new RelativeLayout(context);
        parentView.addView(overlay);
        RelativeLayout.LayoutParams overlayLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(overlayLayout);
        overlay.setBackgroundColor(Color.argb(178, 0, 0, 0));
        // Swallows clicks so views beneath the overlay cannot be touched
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @SuppressLint("NewApi")
    public void addTooltip(Activity activity, int shortSide) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.scaledDensity;
        // In the narrow layout the width is shortSide less four paddings, capped at 300 scaled px.
        // For example, shortSide 1000, padding 20 and scale 3 give 920, capped to 900.
        double tooltipWidth = shortSide - padding * 4.0;
        double tooltipHeight = scale * 80;
        tooltipText = new TextView(activity);
        // overlay is null until addOverlay has run, and this call needs it.
        overlay.addView(tooltipText);
        if (wideLayout) {
            // For example, containerWidth 600 and padding 20 give a 480 by 144 px tooltip with a
            // 610 px left margin and a 396 px top margin.
            tooltipWidth = containerWidth * 0.80;
            tooltipHeight = 0.3 * tooltipWidth;
        } else {
            if (tooltipWidth > 300 * scale) tooltipWidth = 300 * scale;
        }

        RelativeLayout.LayoutParams tooltipLayout = new RelativeLayout.LayoutParams((int) tooltipWidth, (int) tooltipHeight);
        if (wideLayout) {
            tooltipLayout.setMargins((int) (padding / 2.0) + (int) containerWidth, (int) (containerWidth * 0.66), 0, 0);
        } else {
            tooltipLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Placed below the caption bar. It reads captionHeight, which addCaption sets, so call
            // addCaption first or the offset leaves that height out.
            tooltipLayout.setMargins(0, (int) (topOffset + containerWidth + captionHeight + padding), 0, 0);
        }
        tooltipText.setLayoutParams(tooltipLayout);
        // Padding of 15 percent on each side leaves the text 70 percent of the tooltip width.
        tooltipText.setPadding((int) (tooltipWidth * 0.15), 0, (int) (tooltipWidth * 0.15), 0);
        tooltipText.setBackgroundResource(R.drawable.black_white_rounded_border);
        tooltipText.setTextColor(Color.BLACK);
        tooltipText.setMaxLines(1);
        tooltipText.setTypeface(ResourcesCompat.getFont(activity, R.font.reguloza_regular));
        tooltipText.setGravity(Gravity.CENTER);
        // Auto-size steps from 8 to 28 in steps of 1; unit 1 is TypedValue.COMPLEX_UNIT_DIP, so
        // the sizes are dp. The call exists from API 26 on, and the annotation silences lint's
        // check for it.
        tooltipText.setAutoSizeTextTypeUniformWithConfiguration(8, 28,
                1, 1);
    }

    @SuppressLint("NewApi")
    public int addCaption(Context context, int longSide, ViewGroup parentView) {
        double captionWidth = containerWidth;
        if (wideLayout) {
            captionWidth = containerWidth * 0.80;
            captionHeight = 0.50 * captionWidth;
            bottomBar = new RelativeLayout(context);
            parentView.addView(bottomBar);
            RelativeLayout.LayoutParams bottomBarLayout = new RelativeLayout.LayoutParams((int) captionWidth, (int) captionHeight);
            bottomBarLayout.setMargins((int) (padding / 2.0) + (int) containerWidth, (int) (containerWidth / 6.0) - 10, 0, 0);
            bottomBar.setLayoutParams(bottomBarLayout);
            bottomBar.setBackgroundResource(R.drawable.black_grey_rounded_border);
        } else {
            // For example, longSide 1080, containerWidth 800 and padding 20 give 280 / 2.5 - 20 =
            // 92 px.
            captionHeight = (longSide - captionWidth) / 2.5 - padding;
            bottomBar = new RelativeLayout(context);
            parentView.addView(bottomBar);
            RelativeLayout.LayoutParams bottomBarLayout = new RelativeLayout.LayoutParams((int) captionWidth, (int) captionHeight);
            bottomBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Subtracting 10 pulls the bar 10 px up so it overlaps the bottom edge of the
            // container.
            bottomBarLayout.setMargins(0, (int) (topOffset + containerWidth) - 10, 0, 0);
            bottomBar.setLayoutParams(bottomBarLayout);
            bottomBar.setBackgroundResource(R.drawable.black_grey_roundedbottom_border);
        }
        // Raising the bar's z puts it above siblings with lower z, so the overlapping part stays
        // visible.
        bottomBar.setTranslationZ(5.0f);

        // The text box is 6/7 of the caption width and 7/8 of its height; for a 480 by 240 bar
        // that is 411 by 210 px, with 41 px of padding on each side.
        double textWidth = captionWidth - (captionWidth / 7.0);

        captionText = new TextView(context);
        bottomBar.addView(captionText);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams((int) textWidth, (int) (captionHeight - (captionHeight / 8)));
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captionText.setLayoutParams(textLayoutParams);
        captionText.setPadding((int) (textWidth * 0.10), 0, (int) (textWidth * 0.10), 0);
        captionText.setTextColor(Color.BLACK);
        captionText.setMaxLines(2);
        captionText.setTypeface(ResourcesCompat.getFont(context, R.font.reguloza_regular));
        captionText.setGravity(Gravity.CENTER);
        captionText.setAutoSizeTextTypeUniformWithConfiguration(6, 28,
                1, 1);
        captionText.setText(info.text);
        return (int) captionHeight;
    }

    /**
     * Same view stack as initPreview but without the overlay image or the shadow. It also records
     * containerWidth and uses a corner radius of 2 instead of 5.
     */
    public void initTile(String imageName, int tag, double padding, Activity activity, double tileSize, double containerWidth) {
        this.padding = padding;
        this.containerWidth = containerWidth;
        this.tileSize = tileSize;
        rootLayout = new RelativeLayout(activity);
        this.addView(rootLayout);
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                (int) tileSize, (int) tileSize);
        rootLayout.setLayoutParams(rootLayoutParams);

        loadingBar = new ProgressBar(this.getContext());
        rootLayout.addView(loadingBar);
        RelativeLayout.LayoutParams loadingBarLayout = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingBar.setLayoutParams(loadingBarLayout);

        tileImage = new ImageView(activity);
        rootLayout.addView(tileImage);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tileImage.setLayoutParams(imageLayout);
        tileImage.setScaleType(ImageView.ScaleType.FIT_XY);

        labelText = new TextView(activity);
        rootLayout.addView(labelText);
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        labelText.setLayoutParams(textLayout);

        loadImage(tag, imageName, activity);

        cornerRadius = 2;
        this.setRadius(cornerRadius);
    }

    @SuppressLint("NewApi")
    public void loadImage(int tag, String imageName, Activity activity) {
        loadingBar.animate();
        loadingBar.setVisibility(View.VISIBLE);
        if (tag == 13) {
            Bitmap image = BitmapFactory.decodeFile(ImageLoader.getImagePath(imageName, activity));
            if (image != null) {
                tileImage.setImageBitmap(image);
                // Hiding the label keeps it from covering the bitmap, since the label lies above
                // the image.
                labelText.setVisibility(View.GONE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                labelText.setTextColor(Color.BLACK);
                labelText.setMaxLines(1);
                labelText.setTypeface(ResourcesCompat.getFont(activity, R.font.fatternregular));
                labelText.setGravity(Gravity.CENTER);
                labelText.setAutoSizeTextTypeUniformWithConfiguration(6, 26,
                        1, 1);
                labelText.setPadding(2, 2, 2, 2);
                if (AppStorage.isUnlockedTierOne(activity)) {
                    labelText.setText("REPLACE");
                } else {
                    labelText.setText("FREE");
                }
            }
            loadingBar.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(imageName, loadingBar, tileImage, activity);
        }
    }
}
