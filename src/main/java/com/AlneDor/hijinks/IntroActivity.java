package com.AlneDor.hijinks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.alnedor.hijinks.R;

/**
 * This class shows one intro page per instance, chosen by the "position" extra. Every page's views
 * are sized in code from the screen size and placed in pageContainer, which is added to rootView.
 */
public class IntroActivity extends ReloadableActivity {

    //Screen size variables
    int screenWidth, screenHeight, spacing;
    float scaledDensity;

    //Holders
    RelativeLayout rootLayout, pageContainer;
    View centerView;
    ImageButton backButton;

    //********************************************************************************************
    // OnCreate:   Calls setup functions
    //********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Start setup functions
        setupLayout();

    }

    //********************************************************************************************
    // setupLayout:  Gets all layout info. Builds page
    //********************************************************************************************

    @Override
    public void setupLayout(){
        // The layout must hold rootView, backButton and centerView, since setupLayout looks them
        // up by id. The builders then add views to rootView. Setting it here gives a rebuild
        // after rotation fresh copies of them.
        setContentView(R.layout.activity_intro);

        //Get layout information
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Sizes are read in pixels before any page is built, because every builder works from
        // screenWidth, screenHeight and scaledDensity. The check below counts a square screen as
        // landscape.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // scaledDensity includes the user's font scale. Every size derived from it (spacing and
        // the 250, 350 and 450 caps) grows with the system font-size setting as well as with
        // screen density.
        scaledDensity = displayMetrics.scaledDensity;

        //Get orientation (isLandscape is field from parent class)
        if(screenHeight > screenWidth){isLandscape = false;}
        else{isLandscape = true;}

        //Find root layout, back button, centerView
        rootLayout = findViewById(R.id.rootView);
        backButton = findViewById(R.id.backButton);
        centerView = findViewById(R.id.centerView);


        //Page position passed in by the previous page
        final int position = getIntent().getIntExtra("position", 0);

        //Create page container
        pageContainer = new RelativeLayout(this);

        // Position 4 builds no page; it starts MainActivity and closes itself, so back on the board
        // does not return to a blank page. Any value outside 0 to 4 builds
        // no page and opens nothing, leaving only the tap layer and the back button. A missing
        // extra gives 0, the first page.
        switch(position) {
            case 0:
                buildPageOne();
                break;
            case 1:
                buildPageTwo();
                break;
            case 2:
                buildPageThree();
                break;
            case 3:
                buildPageFour();
                break;
            case 4:
                //Open main activity
                Intent proceedToMain = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(proceedToMain);
                finish();
                break;

        }

        //Add tap layer below the center view to proceed to the next page
        View tapLayer = new View(this);
        // With no background the layer is invisible and only catches taps.
        tapLayer.setBackground(null);
        RelativeLayout.LayoutParams tapLayerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The tap layer fills everything from the bottom of centerView down. It is added after the
        // page views, so it lies above any of them in that region and takes their taps. The back
        // button is raised again below so it stays tappable if it falls inside this region.
        tapLayerParams.addRule(RelativeLayout.BELOW, centerView.getId());
        tapLayer.setLayoutParams(tapLayerParams);
        rootLayout.addView(tapLayer);
        tapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent proceedToNext = new Intent(IntroActivity.this, IntroActivity.class);
                // Each tap starts a new IntroActivity one position further on and leaves this one
                // on the back stack, so finish() on that page returns here. From page four the
                // next position is 4, which opens MainActivity.
                proceedToNext.putExtra("position", position+1);
                startActivity(proceedToNext);
                // Forward moves slide in from the right. Back moves, below, use the reverse pair.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //Bring back button to front
        backButton.bringToFront();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes only this page, and earlier intro pages stay on the stack. It
                // behaves the same as onBackPressed.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

    }

    //*********************************************************************************************
    // createBodyText:  Creates a standard text view
    //*********************************************************************************************

    @SuppressLint("RestrictedApi")
    public androidx.appcompat.widget.AppCompatTextView createBodyText(String bodyStr, int maxLines){
        // The RestrictedApi suppression above covers lint's check on the AppCompat auto-size call.
        // The font is loaded again on every call.
        androidx.appcompat.widget.AppCompatTextView body = new androidx.appcompat.widget.AppCompatTextView(this);
        body.setTextColor(Color.BLACK);
        body.setText(bodyStr);
        body.setMaxLines(maxLines);
        Typeface reguloza = ResourcesCompat.getFont(this, R.font.reguloza_regular);
        body.setTypeface(reguloza);
        body.setGravity(Gravity.CENTER);
        // The text is auto-sized from 12 to 28 in steps of 1. The unit 1 is
        // TypedValue.COMPLEX_UNIT_DIP. Auto-sizing needs a bounded width and height, which is why
        // every caller gives fixed or MATCH_PARENT sizes. maxLines caps how many lines the text is
        // fitted into.
        body.setAutoSizeTextTypeUniformWithConfiguration(12, 28, 1, 1);
        return body;
    }

    //*********************************************************************************************
    // createHeaderText:  Creates a standard header text view
    //*********************************************************************************************

    @SuppressLint("RestrictedApi")
    public androidx.appcompat.widget.AppCompatTextView createHeaderText(String headerStr, int maxLines){
        androidx.appcompat.widget.AppCompatTextView header = new androidx.appcompat.widget.AppCompatTextView(this);
        header.setTextColor(Color.BLACK);
        header.setText(headerStr);
        header.setMaxLines(maxLines);
        Typeface hussar = ResourcesCompat.getFont(this, R.font.hussarbold);
        header.setTypeface(hussar);
        header.setGravity(Gravity.CENTER);
        // These are the same size range and unit as the body text. Only the font differs.
        header.setAutoSizeTextTypeUniformWithConfiguration(12, 28, 1, 1);
        return header;

    }

    //********************************************************************************************
    // buildPageOne:  Builds page one
    //********************************************************************************************

    public void buildPageOne() {

        //Back button is hidden on the first page
        backButton.setVisibility(View.GONE);

        if(!isLandscape){

            int containerHeight, containerWidth, containerTopMargin, nextButtonTopMargin;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Find container width and always a .9 proportion
            containerWidth = (int) (screenWidth * .9);

            //Set container height to be a .6 proportion or max size, whichever is smaller
            containerHeight = (int) (containerWidth * 1.4);

            // Worked example for a 1080×2160 screen with density 3: width 972 and height 1360. The
            // 60% cap gives 1296 × 925, and the 350 cap gives 1050 × 750. Top margin is 555 and
            // the bottom edge is at 1605, under 2160 − 225 = 1935, so the shrink loop does not
            // run.
            if(containerHeight > screenHeight * .6){

                //Set the container height to .6 the max height
                containerHeight = (int) (screenHeight * .6);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);
            }

            if(containerHeight > scaledDensity * 350){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 350);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);

            }


            //Set container top margin so it is centered
            containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            //Check if too tall then adjust size
            while(containerTopMargin + containerHeight > screenHeight - (spacing * 1.5)){

                //Reduce height by 10 until it fits
                containerHeight = containerHeight - 10;

                //Define container margins and position
                containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            }

            //Set next button margin
            nextButtonTopMargin = containerTopMargin + containerHeight;

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            // The loop above lowers the height in steps of 10 and re-centres until the bottom edge
            // is at least 1.5 × spacing above the screen bottom. That leaves room for the next
            // button, which is spacing tall and sits directly under the container. Width is not
            // recomputed, so after a shrink the 1.4 ratio no longer holds.
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), containerTopMargin, 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Declare variables to move onto next button
            int nextButtonSize;

            //Set title height
            int titleHeight, thingsAreQuietSize;
            titleHeight = (int) (containerHeight * .15);

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createHeaderText(getString(R.string.introTitleOne), 1);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));
            pageContainer.addView(title);

            //Create things-are-quiet image
            ImageView thingsAreQuiet = new ImageView(this);

            //Set things-are-quiet image size
            thingsAreQuietSize = (int) (containerHeight * .40);

            //Set margins
            RelativeLayout.LayoutParams thingsAreQuietParams = new RelativeLayout.LayoutParams(thingsAreQuietSize, thingsAreQuietSize);
            thingsAreQuietParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            thingsAreQuietParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            thingsAreQuiet.setImageResource(R.drawable.things_are_quiet);
            thingsAreQuiet.setLayoutParams(thingsAreQuietParams);
            pageContainer.addView(thingsAreQuiet);

            //Create body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextOne), 3);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The body fills the space between the title above and the image below, which is set
            // by a top margin of titleHeight and a bottom margin of the image size. Example:
            // height 1050 gives title 157, image 420 and body about 473.
            bodyParams.setMargins(0, titleHeight, 0, thingsAreQuietSize);
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

            // The next button is a spacing-sized square, centred horizontally, whose top sits on
            // the container's bottom edge.
            nextButtonSize = spacing;

            //Add next button
            ImageView nextButton = new ImageView(this);

            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), nextButtonTopMargin, 0, 0);
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);
            rootLayout.addView(nextButton);

        }else{

            int containerHeight, containerWidth;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Declare variables
            int textContainerHeight, imageSize;

            //Set container height with a .9 proportion or max size, whichever is smaller
            containerHeight = (int) (screenHeight * .9);

            //Check if height is too big
            containerHeight -= spacing;
            if(containerHeight + spacing > screenHeight){
                //If too big, fit to screen minus spacing
                containerHeight = screenHeight - spacing;

            }

            //Set the container width by a ratio, and fit to screen if too big
            containerWidth = (int) (screenWidth * 1.5);

            //Check if the height is too big
            if(containerHeight > scaledDensity * 250){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 250);
                containerWidth = (int) (screenWidth * 1.5);
            }

            // The width was just set to 1.5 × screenWidth, so this cap always applies and the
            // landscape container always ends 95% of the screen width wide. Example for 2160×1080
            // at density 3: spacing 150, height 972 − 150 = 822, capped to 750, and width 3240,
            // capped to 2052.
            if(containerWidth > screenWidth * .95){

                //Set container width by a .95 proportion
                containerWidth = (int) (screenWidth * .95);
            }

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            // This centres the container and then lifts it by a full spacing. Because
            // nextButtonSize equals spacing, the next button's top (the centred bottom minus
            // nextButtonSize) lands exactly on this lifted bottom edge. Example: top 540 − 375 −
            // 150 = 15, bottom 765, and the button top is also 765.
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), (screenHeight / 2) - (containerHeight / 2) - (spacing), 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Set title height
            textContainerHeight = (int) (containerHeight * .25);

            //Create display elements
            imageSize = containerHeight - textContainerHeight;
            int nextButtonSize;

            //If the image is too wide, size it according to width instead
            if(imageSize * 2 > containerWidth){
                // The image and the body sit side by side, each imageSize wide, so imageSize is
                // capped at half the container width. Example: height 750 gives text 187 and image
                // 563. Two images need 1126, which fits in 2052, so the cap does not apply.
                imageSize = containerWidth / 2;

            }

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createHeaderText(getString(R.string.introTitleOne), 1);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textContainerHeight));
            pageContainer.addView(title);

            //Create things-are-quiet image
            ImageView thingsAreQuiet = new ImageView(this);

            //Set layout
            RelativeLayout.LayoutParams thingsAreQuietParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Align image thru rules
            thingsAreQuietParams.addRule(RelativeLayout.BELOW, title.getId());
            thingsAreQuietParams.setMargins((screenWidth / 2), textContainerHeight, 0, 0);

            thingsAreQuiet.setLayoutParams(thingsAreQuietParams);
            pageContainer.addView(thingsAreQuiet);


            thingsAreQuiet.setImageResource(R.drawable.things_are_quiet);

            //Add padding to pic
            thingsAreQuiet.setPadding(imageSize/10, 0, imageSize/10, 0);

            //Add body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextOne), 4);
            // The body is the same square as the image. Its left margin of screenWidth/2 −
            // imageSize puts its right edge exactly on the image's left edge.
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Add margins and add to container
            bodyParams.setMargins((screenWidth / 2) - imageSize, textContainerHeight, 0, 0);
            bodyParams.addRule(RelativeLayout.BELOW, title.getId());
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

            //Set up next button
            ImageView nextButton = new ImageView(this);

            //Set size
            nextButtonSize = spacing;

            //Define layout
            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            //Set margins
            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), (screenHeight / 2) - (containerHeight / 2) + containerHeight - nextButtonSize, 0, 0);

            //Set next button background and layout
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);
            rootLayout.addView(nextButton);

        }
    }

    public void buildPageTwo() {

        if(!isLandscape){

            int containerHeight, containerWidth, containerTopMargin, nextButtonTopMargin;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Find container width and always a .9 proportion
            containerWidth = (int) (screenWidth * .9);

            //Set container height to be a .6 proportion or max size, whichever is smaller
            containerHeight = (int) (containerWidth * 1.4);

            if(containerHeight > screenHeight * .6){

                //Set the container height to .6 the max height
                containerHeight = (int) (screenHeight * .6);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);
            }

            if(containerHeight > scaledDensity * 350){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 350);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);

            }


            //Set container top margin so it is centered
            containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            //Check if too tall then adjust size
            while(containerTopMargin + containerHeight > screenHeight - (spacing * 1.5)){

                //Reduce height by 10 until it fits
                containerHeight = containerHeight - 10;

                //Define container margins and position
                containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            }

            //Set next button margin
            nextButtonTopMargin = containerTopMargin + containerHeight;

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), containerTopMargin, 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Declare variables to move onto next button
            int nextButtonSize;

            //Set title height
            int titleHeight, markOffTileSize;
            titleHeight = (int) (containerHeight * .15);

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createHeaderText(getString(R.string.introTitleTwo), 1);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));
            pageContainer.addView(title);

            //Create mark-off-tile image
            ImageView markOffTile = new ImageView(this);

            //Set mark-off-tile image size
            markOffTileSize = (int) (containerHeight * .40);

            //Set margins
            RelativeLayout.LayoutParams markOffTileParams = new RelativeLayout.LayoutParams(markOffTileSize, markOffTileSize);
            markOffTileParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            markOffTileParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            markOffTile.setLayoutParams(markOffTileParams);
            markOffTile.setImageResource(R.drawable.mark_off_tile_3);
            pageContainer.addView(markOffTile);

            //Create body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextTwo), 6);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bodyParams.setMargins(0, titleHeight, 0, markOffTileSize);
            body.setLayoutParams(bodyParams);
            // The bottom padding of a tenth of the image size keeps the text from running into the
            // image.
            body.setPadding(0, 0, 0, markOffTileSize / 10);

            pageContainer.addView(body);

            nextButtonSize = spacing;

            //Add next button
            ImageView nextButton = new ImageView(this);

            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), nextButtonTopMargin, 0, 0);
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);

            rootLayout.addView(nextButton);

        }else{

            int containerHeight, containerWidth;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Declare variables
            int textContainerHeight, imageSize;

            //Set container height with a .9 proportion or max size, whichever is smaller
            containerHeight = (int) (screenHeight * .9);

            //Check if height is too big
            containerHeight -= spacing;
            if(containerHeight + spacing > screenHeight){
                //If too big, fit to screen minus spacing
                containerHeight = screenHeight - spacing;

            }

            //Set the container width by a ratio, and fit to screen if too big
            containerWidth = (int) (screenWidth * 1.5);

            //Check if the height is too big
            if(containerHeight > scaledDensity * 250){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 250);
                containerWidth = (int) (screenWidth * 1.5);
            }

            if(containerWidth > screenWidth * .95){

                //Set container width by a .95 proportion
                containerWidth = (int) (screenWidth * .95);
            }

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), (screenHeight / 2) - (containerHeight / 2) - (spacing), 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Set title height
            textContainerHeight = (int) (containerHeight * .25);

            //Create display elements
            imageSize = containerHeight - textContainerHeight;
            int nextButtonSize;

            //If the image is too wide, size it according to width instead
            if(imageSize * 2 > containerWidth){
                imageSize = containerWidth / 2;

            }

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createHeaderText(getString(R.string.introTitleTwo), 1);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textContainerHeight));
            pageContainer.addView(title);

            //Create mark-off-tile image
            ImageView markOffTile = new ImageView(this);

            //Set layout
            RelativeLayout.LayoutParams markOffTileParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Align image thru rules
            markOffTileParams.addRule(RelativeLayout.BELOW, title.getId());
            markOffTileParams.setMargins((screenWidth / 2), textContainerHeight, 0, 0);

            markOffTile.setLayoutParams(markOffTileParams);

            markOffTile.setImageResource(R.drawable.mark_off_tile_3);

            //Add padding to pic
            markOffTile.setPadding(imageSize/10, 0, imageSize/10, 0);
            pageContainer.addView(markOffTile);

            //Add body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextTwo), 6);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Add margins and add to container
            bodyParams.setMargins((screenWidth / 2) - imageSize, textContainerHeight, 0, 0);
            // The bottom padding of a tenth of the image keeps the last line clear of the
            // container's lower text edge.
            body.setPadding(0, 0, 0, imageSize/10);
            bodyParams.addRule(RelativeLayout.BELOW, title.getId());
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

            //Set up next button
            ImageView nextButton = new ImageView(this);

            //Set size
            nextButtonSize = spacing;

            //Define layout
            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            //Set margins
            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), (screenHeight / 2) - (containerHeight / 2) + containerHeight - nextButtonSize, 0, 0);

            //Set next button background and layout
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);
            rootLayout.addView(nextButton);

        }
    }


    public void buildPageThree() {

        if(!isLandscape){

            int containerHeight, containerWidth, containerTopMargin, nextButtonTopMargin;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Find container width and always a .9 proportion
            containerWidth = (int) (screenWidth * .9);

            //Set container height to be a .8 proportion or max size, whichever is smaller
            containerHeight = (int) (containerWidth * 1.6);

            // Page three uses a taller 1.6 shape and looser caps (80% of the screen height, 450 ×
            // density) than the other portrait pages. The width check that follows keeps it within
            // 90% of the screen width.
            if(containerHeight > screenHeight * .8){

                //Set the container height to .8 max height
                containerHeight = (int) (screenHeight * .8);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);
            }

            if(containerHeight > scaledDensity * 450){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 450);

                //Set container width by 1.6 ratio
                containerWidth = (int) (containerHeight / 1.6);

            }

            //Run .9 checker
            if(containerWidth > screenWidth * .9){

                //Set container width
                containerWidth = (int) (screenWidth * .9);

            }

            //Set container top margin so it is centered
            containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            //Check if too tall then adjust size
            while(containerTopMargin + containerHeight > screenHeight - (spacing * 1.5)){

                //Reduce height by 10 until it fits
                containerHeight = containerHeight - 10;

                //Define container margins and position
                containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            }

            //Set next button margin
            nextButtonTopMargin = containerTopMargin + containerHeight;

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), containerTopMargin, 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Declare variables to move onto next button
            int nextButtonSize;

            //Set container sizes
            int titleHeight, bingoTypesSize;

            // The picture is square, as wide as the container minus 4% of its height. Example for
            // 1080×2160 at density 3: the 450 cap gives an 843 × 1350 container, a 789 square and
            // a 202 title.
            bingoTypesSize = containerWidth - (int) (containerHeight * .04);
            titleHeight = (int) (containerHeight * .15);

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createHeaderText(getString(R.string.introTitleThree), 2);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));
            pageContainer.addView(title);

            //Create bingo types picture
            ImageView bingoTypes = new ImageView(this);

            //Set layout params and add to container
            RelativeLayout.LayoutParams bingoTypesParams = new RelativeLayout.LayoutParams(bingoTypesSize, bingoTypesSize);
            // The picture starts 1% of the container height above the title's bottom, so it
            // overlaps the title by that much (13 px in the example).
            bingoTypesParams.setMargins(0, titleHeight - (int) (containerHeight * .01), 0, 0);
            bingoTypesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bingoTypes.setLayoutParams(bingoTypesParams);
            bingoTypes.setImageResource(R.drawable.bingo_types);
            pageContainer.addView(bingoTypes);

            //Create body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextThree), 5);
            // The body gets the height left under the title and the picture, 1350 − 202 − 789 =
            // 359 in the example. The shrink loop lowers only the height, so a shrunk container
            // leaves less here.
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, containerHeight - titleHeight - bingoTypesSize);
            bodyParams.setMargins(0, titleHeight + bingoTypesSize, 0, 0);
            body.setPadding(0, 0, 0, 0);
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

            nextButtonSize = spacing;

            //Add next button
            ImageView nextButton = new ImageView(this);

            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), nextButtonTopMargin, 0, 0);
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);
            rootLayout.addView(nextButton);

        }else{

            int containerHeight, containerWidth;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Declare variables
            int textContainerHeight, imageSize;

            //Set container height with a .9 proportion or max size, whichever is smaller
            containerHeight = (int) (screenHeight * .9);

            //Check if height is too big
            containerHeight -= spacing;
            if(containerHeight + spacing > screenHeight){
                //If too big, fit to screen minus spacing
                containerHeight = screenHeight - spacing;

            }

            //Set the container width by a ratio, and fit to screen if too big
            containerWidth = (int) (screenWidth * 1.5);

            //Check if the height is too big
            if(containerHeight > scaledDensity * 250){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 250);
                containerWidth = (int) (screenWidth * 1.5);
            }

            if(containerWidth > screenWidth * .95){

                //Set container width by a .95 proportion
                containerWidth = (int) (screenWidth * .95);
            }

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), (screenHeight / 2) - (containerHeight / 2) - (spacing), 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Set title height
            textContainerHeight = (int) (containerHeight * .25);

            //Create display elements
            imageSize = containerHeight - textContainerHeight;
            int nextButtonSize;

            //If the image is too wide, size it according to width instead
            if(imageSize * 2 > containerWidth){
                imageSize = containerWidth / 2;

            }

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createBodyText(getString(R.string.introTitleThree), 2);
            title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textContainerHeight));
            pageContainer.addView(title);

            //Create bingo types picture
            ImageView bingoTypes = new ImageView(this);

            //Set layout
            RelativeLayout.LayoutParams bingoTypesParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Align image thru rules
            bingoTypesParams.addRule(RelativeLayout.BELOW, title.getId());
            bingoTypesParams.setMargins((screenWidth / 2), textContainerHeight, 0, 0);

            bingoTypes.setLayoutParams(bingoTypesParams);
            bingoTypes.setImageResource(R.drawable.bingo_types);
            pageContainer.addView(bingoTypes);

            //Add body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextThree), 5);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(imageSize, imageSize);

            //Add margins and add to container
            bodyParams.setMargins((screenWidth / 2) - imageSize, textContainerHeight, 0, 0);
            bodyParams.addRule(RelativeLayout.BELOW, title.getId());
            body.setPadding(0, 0, (int) (scaledDensity * 4), 0);
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

            //Set up next button
            ImageView nextButton = new ImageView(this);

            //Set size
            nextButtonSize = spacing;

            //Define layout
            RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);

            //Set margins
            nextButtonParams.setMargins((screenWidth / 2) - (nextButtonSize / 2), (screenHeight / 2) - (containerHeight / 2) + containerHeight - nextButtonSize, 0, 0);

            //Set next button background and layout
            nextButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_24px);
            nextButton.setLayoutParams(nextButtonParams);
            rootLayout.addView(nextButton);

        }
    }

    /**
     * Page four adds no next button. The tap layer still leads to position 4, which opens
     * MainActivity. The portrait branch has no shrink loop, so the container is only centred.
     */
    public void buildPageFour() {

        if(!isLandscape){

            int containerHeight, containerWidth, containerTopMargin;

            //Set the spacing between the containers
            spacing = (int) (scaledDensity * 50);

            //Set containerWidth to be .9 of the width by default
            containerWidth = (int) (screenWidth * .9);

            //Set container height to 1.4 * width
            containerHeight = (int) (containerWidth * 1.4);

            //If container height is too big
            if(containerHeight > screenHeight * .6){

                //Set the container height to .6 the max height
                containerHeight = (int) (screenHeight * .6);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);
            }

            //Set container height to no greater than 350 scaled pixels
            if(containerHeight > scaledDensity * 350){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 350);

                //Set container width by 1.4 ratio
                containerWidth = (int) (containerHeight / 1.4);

            }

            //Run .9 checker in case
            if(containerWidth > screenWidth * .9){

                //Set container width
                containerWidth = (int) (screenWidth * .9);

            }

            //Set container top margin so it is centered
            containerTopMargin = (screenHeight / 2) - (containerHeight / 2);

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), containerTopMargin, 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Define the icon size, the title height, and the height of the body area above the image
            int iconSize, titleHeight, bodyHeight;
            iconSize = (int) (containerHeight * .40);
            titleHeight = (int) (containerHeight * .15);
            // Portrait page four stacks the body, the image and the title from top to bottom, and
            // the body gets what remains above the image. Example: height 1050 gives image 420,
            // title 157 and body 473. The title starts at 893 and ends at 1050.
            bodyHeight = containerHeight - titleHeight - iconSize;

            //Create title
            androidx.appcompat.widget.AppCompatTextView title = createBodyText(getString(R.string.introTitleFour), 1);
            title.setTextColor(Color.BLUE);

            //Set layout parameters for title
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);

            //Set margins so the title is placed below the happy child
            titleParams.setMargins(0, bodyHeight + iconSize, 0, 0);

            //Apply parameters and add to the container
            title.setLayoutParams(titleParams);
            pageContainer.addView(title);

            //Create happy child view
            ImageView happyChild = new ImageView(this);

            //Set layout
            RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            childParams.setMargins(0, bodyHeight, 0, 0);
            //Add rules to ensure position
            childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            happyChild.setLayoutParams(childParams);

            //Set picture and add to container
            happyChild.setImageResource(R.drawable.happy_child);
            pageContainer.addView(happyChild);

            //Create body
            androidx.appcompat.widget.AppCompatTextView body = createBodyText(getString(R.string.introTextFour), 4);

            //Set layout params for the body text
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bodyHeight);

            //Apply layout params and add to container
            body.setLayoutParams(bodyParams);
            pageContainer.addView(body);

        }else{

            int containerHeight, containerWidth;

            //Set spacing
            spacing = (int) (scaledDensity * 50);

            //Set container height with a .9 proportion or max size, whichever is smaller
            containerHeight = (int) (screenHeight * .9);

            //Check if height is too big
            containerHeight -= spacing;
            if(containerHeight + spacing > screenHeight){
                //If too big, fit to screen minus spacing
                containerHeight = screenHeight - spacing;

            }

            //Set the container width by a ratio, and fit to screen if too big
            containerWidth = (int) (screenWidth * 1.5);

            //Check if the height is too big
            if(containerHeight > scaledDensity * 250){

                //Set the container height to the max height
                containerHeight = (int) (scaledDensity * 250);
                containerWidth = (int) (screenWidth * 1.5);
            }

            if(containerWidth > screenWidth * .95){

                //Set container width by a .95 proportion
                containerWidth = (int) (screenWidth * .95);
            }

            //Set container width and height size
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            // Unlike the other landscape pages, this one lifts the container by only half a
            // spacing, and no next button is added.
            containerParams.setMargins((screenWidth / 2) - (containerWidth / 2), (screenHeight / 2) - (containerHeight / 2) - (spacing / 2), 0, 0);
            pageContainer.setLayoutParams(containerParams);

            //Add page container to screen
            rootLayout.addView(pageContainer);

            //Declare sizes
            int imageSize, titleHeight;
            // The image and body squares take 65% of the height, capped below at half the width,
            // and the title 25%. Example: height 750 gives 487 and 187.
            titleHeight = (int) (containerHeight * .25);
            imageSize = (int) (containerHeight * .65);

            //Check if the image will be too wide
            if(imageSize * 2 > containerWidth){

                // This keeps the image and body squares, side by side, within the container width.
                imageSize = containerWidth / 2;

            }

            //Build header
            androidx.appcompat.widget.AppCompatTextView title = createBodyText(getString(R.string.introTitleFour), 1);
            title.setTextColor(Color.BLUE);

            //Build layout and set view
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(imageSize, titleHeight);
            // The title sits under the image, with its top at 10% of the height plus the image
            // size. Example: 75 + 487 = 562, ending at 749 inside the 750 container.
            titleParams.setMargins(screenWidth/2, (int) (containerHeight * .1) + imageSize, 0, 0);

            title.setLayoutParams(titleParams);
            pageContainer.addView(title);

            //Build image
            ImageView happyChild = new ImageView(this);

            //Build layout and set view
            RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            childParams.setMargins((screenWidth / 2), (int) (containerHeight * .1), 0, 0);

            happyChild.setLayoutParams(childParams);

            //Set sprite and padding
            happyChild.setPadding(imageSize/10, 0, imageSize/10, 0);
            happyChild.setImageResource(R.drawable.happy_child);

            //Add to container
            pageContainer.addView(happyChild);

            //Define the text view
            androidx.appcompat.widget.AppCompatTextView bodyText = createBodyText(getString(R.string.introTextFour), 5);

            //Set the layout params
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            // The body's right edge meets the image's left edge. Its top at half the title height
            // (93 in the example) lifts it above the image's top.
            bodyParams.setMargins((screenWidth / 2) - imageSize, titleHeight / 2, 0, 0);

            //Set layout params
            bodyText.setLayoutParams(bodyParams);
            pageContainer.addView(bodyText);

        }

    }

    //********************************************************************************************
    // onBackPressed:  When back is pressed, close this page with a slide transition
    //********************************************************************************************

    @Override
    public void onBackPressed(){

        // This behaves the same as the on-screen back button. It closes this page and slides it
        // out to the right.
        Log.d("CDA", "onBackPressed Called");
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

}
