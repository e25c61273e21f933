/*
 * Runs the main screen of a daily 5×5 bingo game. It lays out the board, buttons and either a
 * badge card row or an ad banner from the display size. It marks and unmarks tiles through a
 * zoomed tile view, counts completed lines, and queues earned badges and streaks to animate in as
 * cards one at a time. setupLayout builds everything in a fixed order: layoutTopBar, then
 * setupBingoBoard, then setupButtons, then the row or banner, because each step reads sizes the
 * previous one stored in fields. The animating flag, runningAnimation, zoomedTile and zoomedCard
 * are shared by every zoom, dismiss and back handler. Sign-in goes through FirebaseUI, and saved
 * purchases are validated or consumed through a BillingClient.
 */
package com.AlneDor.hijinks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.Badge;
import com.AlneDor.hijinks.Model.ImageLoader;
import com.AlneDor.hijinks.Model.PurchaseManager;
import com.AlneDor.hijinks.Model.RoundTripChecks;
import com.AlneDor.hijinks.Model.Streak;
import com.AlneDor.hijinks.Model.Tile;
import com.AlneDor.hijinks.Model.TileCardView;
import com.AlneDor.hijinks.Model.TrackedItem;
import com.AlneDor.hijinks.Model.UITile;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.alnedor.hijinks.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends ReloadableActivity implements PurchasesUpdatedListener {
	/**
	 * Views are found in the inflated layout, or created, on every setupLayout pass, so each pass
	 * replaces the references held here.
	 */
	RelativeLayout rootLayout;
	RelativeLayout progressBar;
	ImageView backgroundView;
	View centerView;
	RelativeLayout topBar;
	AppCompatTextView titleTextView;
	ImageButton shareButton;
	AppCompatTextView bingoTimeTextView;
	RelativeLayout bingoGridView;
	LinearLayout extraButtonsLayout;
	AppCompatTextView helpButton;
	AppCompatTextView streaksButton;
	AppCompatTextView buyButton;
	HorizontalScrollView scrollView;
	AppCompatTextView bingoText;
	LinearLayout buttonsContainer;
	View bannerView;
	AdView adView;
	RelativeLayout rightSideLayout;

	/**
	 * shortSide and longSide are the smaller and larger display dimensions in pixels, whatever the
	 * orientation, so size formulas work the same in both layouts.
	 */
	int shortSide;
	int longSide;
	/**
	 * All sizes below are pixels computed in setupLayout, layoutTopBar and setupButtons; later
	 * steps read values that earlier steps set.
	 */
	double margin;
	double spacing;
	double tileMargin;
	double bingoSize;
	double tileSize;
	double halfMargin;
	double contentWidth;
	double titleHeight;
	double extraButtonsHeight;
	UITile zoomedTileView; //tile big in center on tile tap
	UITile zoomedTile; //tile for animation
	float scaledDensity;
	TileCardView zoomedCard; // card for animation
	/**
	 * Top-left positions, relative to rootLayout, where a zoomed card and a zoomed tile land;
	 * setupBingoBoard sets them.
	 */
	int cardTop;
	int cardLeft;
	int tileTop;
	int tileLeft;
	/**
	 * Side of each square card in the badge row; only setupCardsRow sets it, and createCard reads
	 * it for card size.
	 */
	int cardSize;
	/**
	 * Numbers (1 to 25) of marked tiles; every add is guarded by contains, so a number appears at
	 * most once.
	 */
	ArrayList<Integer> bingoTiles;
	HashMap<Integer, String> imageNames;
	/**
	 * Maps tile number to its daily Tile data; 13 has no entry because loadBoardData skips it for
	 * the custom image.
	 */
	HashMap<Integer, Tile> entriesByNumber;
	HashMap<Integer, UITile> tilesByNumber;
	/**
	 * Line id to the tile numbers in that line: 1–5 are rows, 6–10 columns, 11 and 12 diagonals.
	 */
	HashMap<Integer, int[]> bingoLines;
	/**
	 * Cards in the badge row, kept in the same order as buttonsContainer: addCards appends,
	 * animateCardOut inserts new ones at index 0.
	 */
	ArrayList<TileCardView> cardViews;
	/**
	 * Streaks and badges waiting to be shown one at a time.
	 */
	ArrayList<Streak> pendingStreaks;
	ArrayList<Badge> pendingBadges;

	/**
	 * Holds the animator of a running zoom or slide and is cleared when a slide ends;
	 * onBackPressed does nothing while it is non-null.
	 */
	Animator runningAnimation;
	boolean animating;
	BillingClient billingClient;
	/**
	 * Also works as a marker: onCreate's claim dialog sets it to an empty list, and the sign-in
	 * result only connects billing when it is non-null.
	 */
	ArrayList<SkuDetails> skuDetails;
	boolean billingReady;
	/**
	 * Set when a button needed sign-in first, so the sign-in result can open the screen the user
	 * asked for.
	 */
	boolean purchaseRequested;
	boolean streaksRequested;

	/**
	 * Builds the whole screen from display metrics and is called again from onResume, the image
	 * preload callback and rebuildLayout.
	 */
	@Override
	public void setupLayout() {
		animating = false;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		scaledDensity = displayMetrics.scaledDensity;
		//determine screen dimensions
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
			// Height equal to width falls into the landscape branch.
			isLandscape = false;
			setContentView(R.layout.activity_main);
			shortSide = displayMetrics.widthPixels;
			longSide = displayMetrics.heightPixels;
		} else { //landscape mode
			isLandscape = true;
			setContentView(R.layout.activity_main_landscape);
			shortSide = displayMetrics.heightPixels;
			longSide = displayMetrics.widthPixels;
		}

		//Content views
		rootLayout = findViewById(R.id.rootView);
		// setContentView just replaced the hierarchy, so every view has to be looked up again
		// before use.
		progressBar = findViewById(R.id.progressBar1);
		backgroundView = findViewById(R.id.backgroundView);
		centerView = findViewById(R.id.centerView);
		topBar = findViewById(R.id.topBar);
		titleTextView = findViewById(R.id.titleTextView);
		// Created in code instead of found; layoutTopBar adds it to rootLayout or topBar depending
		// on orientation.
		shareButton = new ImageButton(this);
		bingoTimeTextView = findViewById(R.id.bingoTimeTextView);
		bingoGridView = findViewById(R.id.bingoGridView);
		extraButtonsLayout = findViewById(R.id.extraButtonsLayout);
		helpButton = findViewById(R.id.helpButton);
		streaksButton = findViewById(R.id.streaksButton);
		buyButton = findViewById(R.id.buyButton);
		bannerView = findViewById(R.id.bannerView);
		// Alpha 123 black makes the overlay dim the screen while it blocks touches during sign-in,
		// sharing and image loading.
		progressBar.setBackgroundColor(Color.argb(123, 0,0,0));
		progressBar.setVisibility(View.GONE);

		//Constant layout sizes
		spacing = shortSide / 20;
		margin = 20;
		// getCardSize reads spacing, so spacing must be set first. With 1080×2340: 1080−54 = 1026
		// is under 0.54×2340 = 1263.6, so bingoSize is 1026 and tileSize is (1026−8)/5 = 203.6.
		bingoSize = getCardSize();
		tileMargin = 2;
		tileSize = (bingoSize - tileMargin * 4) / 5;

		//Background size
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundView.setLayoutParams(imageViewParams);
		// rightSideLayout exists only in the landscape layout; every later method that adds views
		// picks the parent by isLandscape.
		if (isLandscape) rightSideLayout = findViewById(R.id.rightSideLayout);

		//Layout views
		int topBarHeight = layoutTopBar();
		setupBingoBoard();
		int buttonsHeight = setupButtons();
		// Same value setupCardsRow returns; it is also used in the ad case, so the right column
		// height does not depend on tier.
		int cardsHeight = (int)(extraButtonsHeight + spacing * 4);
		// Tier one users get the scrolling badge row; everyone else gets an ad banner in the same
		// slot.
		if (AppStorage.isUnlockedTierOne(this)) setupCardsRow();
		else setupAdBanner();

		//Landscape layout
		if (isLandscape) {
			// In landscape, the right column is sized to the sum of the title, buttons and row
			// heights, and is centered vertically beside the board.
			RelativeLayout.LayoutParams rightSideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight + buttonsHeight + cardsHeight);
			rightSideParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightSideParams.addRule(RelativeLayout.RIGHT_OF, bingoGridView.getId());
			rightSideLayout.setLayoutParams(rightSideParams);
		}

		// Views added after the overlay would otherwise be drawn above it.
		progressBar.bringToFront();
	}

	/**
	 * Clears rootView and builds it again, so tier state changes (after sign-in or purchase
	 * validation) show up in the buttons, row and banner.
	 */
	@Override
	public void rebuildLayout() {
		//reset view layout
		RelativeLayout mainLayout = findViewById(R.id.rootView);
		mainLayout.removeAllViews();
		setupLayout();
	}

	/**
	 * Computes extraButtonsHeight and lays out the three buttons; returns their height plus the
	 * top margin.
	 */
	@SuppressLint("RestrictedApi")
	public int setupButtons() {
		halfMargin = margin / 2;
		// In portrait, the space under the title and board minus margins. Example: 2340 − (20 +
		// 216 + 20 + 1026 + 10) = 1048.
		double height = longSide - ((isLandscape ? margin + titleHeight : margin + (titleHeight + margin + bingoSize)) + halfMargin);
		// Landscape buttons are one tile tall; portrait takes half the leftover minus two
		// half-margins, for example 1048/2 − 20 = 504.
		extraButtonsHeight = isLandscape ? tileSize : height / 2 - halfMargin * 2;

		//button container layout
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(shortSide > 1000 && !isLandscape ? 1000 : RelativeLayout.LayoutParams.MATCH_PARENT, shortSide > 1000 && !isLandscape ? (int)(1000 / ((shortSide - spacing / 2) / extraButtonsHeight)) : (int)extraButtonsHeight);

		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The landscape board sits to the side, so the buttons go under the time text; in portrait
		// they go under the board.
		containerParams.addRule(RelativeLayout.BELOW, isLandscape ? bingoTimeTextView.getId() : bingoGridView.getId());
		containerParams.setMargins((int)spacing / 4, (int)halfMargin, (int)spacing / 4, 0);
		extraButtonsLayout.setLayoutParams(containerParams);
		extraButtonsLayout.setPadding(5, 5, 5, 5);
		extraButtonsLayout.setClipToPadding(false);
		// This local container shadows the field of the same name; it holds only the three
		// CardViews, which give elevation shadows behind the buttons that stay in
		// extraButtonsLayout.
		LinearLayout buttonsContainer = new LinearLayout(this);
		buttonsContainer.setLayoutParams(containerParams);

		//button styling
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1;
		buttonParams.setMargins(5, 5, 5, 5);

		//help button
		helpButton.setLayoutParams(buttonParams);
		helpButton.setBackgroundResource(R.drawable.black_brown_rounded_border);
		helpButton.setTextColor(Color.argb(255, 240,240,240));
		helpButton.setShadowLayer(2, 0, 0, Color.argb(255, 0,0,0));
		helpButton.setText(R.string.helpButton);
		helpButton.setMaxLines(2);
		helpButton.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
		helpButton.setGravity(Gravity.CENTER);
		// Text auto-sizes between 8 and 26 sp in 1 sp steps, within two lines.
		helpButton.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, 1);
		CardView helpButtonCard = new CardView(this);
		helpButtonCard.setLayoutParams(buttonParams);
		helpButtonCard.setRadius(20);
		buttonsContainer.addView(helpButtonCard);

		//streaks button
		buttonParams.setMargins(5, 5, 5, 5);
		streaksButton.setLayoutParams(buttonParams);
		streaksButton.setBackgroundResource(R.drawable.black_brown_rounded_border);
		streaksButton.setTextColor(Color.argb(255, 240,240,240));
		streaksButton.setShadowLayer(2, 0, 0, Color.argb(255, 0,0,0));
		streaksButton.setText(R.string.streaksButton);
		// Non-members see the streaks button at half opacity, but it stays clickable and opens the
		// purchase screen instead.
		if (!AppStorage.isUnlockedTierOne(this)) streaksButton.setAlpha(0.5f);
		streaksButton.setMaxLines(2);
		streaksButton.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
		streaksButton.setGravity(Gravity.CENTER);
		streaksButton.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, 1);
		CardView streaksButtonCard = new CardView(this);
		streaksButtonCard.setLayoutParams(buttonParams);
		streaksButtonCard.setRadius(20);
		buttonsContainer.addView(streaksButtonCard);

		//buy button
		buttonParams.setMargins(5, 5, 5, 5);
		buyButton.setLayoutParams(buttonParams);
		buyButton.setBackgroundResource(R.drawable.black_brown_rounded_border);
		buyButton.setTextColor(Color.argb(255, 240,240,240));
		buyButton.setShadowLayer(2, 0, 0, Color.argb(255, 0,0,0));
		buyButton.setText(getString(AppStorage.isUnlockedTierOne(this) ? R.string.buyButtonMember : R.string.buyButton));
		buyButton.setMaxLines(2);
		buyButton.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
		buyButton.setGravity(Gravity.CENTER);
		buyButton.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, 1);
		CardView buyButtonCard = new CardView(this);
		buyButtonCard.setLayoutParams(buttonParams);
		buyButtonCard.setRadius(20);
		buttonsContainer.addView(buyButtonCard);

		helpButtonCard.setCardElevation(4);
		buyButtonCard.setCardElevation(4);
		streaksButtonCard.setCardElevation(4);
		buttonsContainer.setPadding(5, 5, 5, 5);
		(isLandscape ? rightSideLayout : rootLayout).addView(buttonsContainer);
		// Brings the real buttons above the shadow cards that were just added to the same parent.
		extraButtonsLayout.bringToFront();

		//buy button opens purchase activity
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FirebaseAuth.getInstance().getCurrentUser() != null) { //user signed in
					Intent purchaseIntent = new Intent(MainActivity.this, PurchaseActivity.class);
					startActivityForResult(purchaseIntent, 32792);
				} else { //require sign in
					// The sign-in result reads this flag and opens the purchase screen once signed
					// in.
					purchaseRequested = true;
					startSignIn();
				}
			}
		});

		//streaks button opens streaks or purchase activity
		streaksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FirebaseAuth.getInstance().getCurrentUser() != null) { //user signed in
                    Intent streaksIntent;
                    // The same tier check is repeated in the sign-in result, so both paths open
                    // the same screen.
                    if (AppStorage.isUnlockedTierOne(MainActivity.this)) {
                        streaksIntent = new Intent(MainActivity.this, StreaksActivity.class);
                        startActivityForResult(streaksIntent, 14256);
                    } else {
                        streaksIntent = new Intent(MainActivity.this, PurchaseActivity.class);
                        startActivityForResult(streaksIntent, 32792);
                    }
                } else { //require sign in
					streaksRequested = true;
					startSignIn();
				}
			}
		});

		//help button opens help activity
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
				startActivityForResult(helpIntent, 34555);
			}
		});

		return (int)(extraButtonsHeight + halfMargin);
	}

	/**
	 * Chooses the ad size from the space left. scaledDensity is the dp factor: with factor 3 and
	 * extraButtonsHeight 504, 504 is over 300 but not over 750, so LARGE_BANNER is used.
	 */
	public void setupAdBanner() {
		AdSize adSize;
		if (isLandscape) {
			// In landscape, if the width right of the board is under 320 times the density, a
			// custom size with that leftover width and 50 times the density is used.
			if (longSide - getCardSize() - spacing / 2 < 320 * scaledDensity) {
				adSize = new AdSize((int) (longSide - getCardSize() - spacing / 2), (int) (50 * scaledDensity));
			} else {
				adSize = extraButtonsHeight > 250 * scaledDensity ? AdSize.MEDIUM_RECTANGLE : extraButtonsHeight > 100 * scaledDensity ? AdSize.LARGE_BANNER : AdSize.BANNER;
			}
		} else {
			adSize = extraButtonsHeight > 250 * scaledDensity ? AdSize.MEDIUM_RECTANGLE : extraButtonsHeight > 100 * scaledDensity ? AdSize.LARGE_BANNER : AdSize.BANNER;
		}
		adView = new AdView(this);
		// Placed under the buttons and given the same height as the button row.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)extraButtonsHeight);
		adParams.addRule(RelativeLayout.BELOW, extraButtonsLayout.getId());
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adParams.setMargins(0, isLandscape ? (int)spacing * 2 : 0, 0, 0);
		adView.setLayoutParams(adParams);
		adView.setAdSize(adSize);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		(isLandscape ? rightSideLayout : rootLayout).addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Builds the horizontally scrolling badge row under the buttons; the field buttonsContainer
	 * becomes its content and receives the cards.
	 */
	public int setupCardsRow() {
		scrollView = new HorizontalScrollView(this);
		RelativeLayout.LayoutParams buttonScrollerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)extraButtonsHeight);
		buttonScrollerParams.addRule(RelativeLayout.BELOW, extraButtonsLayout.getId());
		buttonScrollerParams.setMargins((int)spacing / 2, isLandscape ? (int)spacing * 2 : 0, (int)spacing / 2, 0);
		scrollView.setLayoutParams(buttonScrollerParams);
		scrollView.setBackgroundResource(R.drawable.grey_beige_rounded_border);
		(!isLandscape ? rootLayout : rightSideLayout).addView(scrollView);

		// Each side is cast separately before subtracting: 504 − 27 = 477 px for each square card.
		int lineSize = (int)extraButtonsHeight - (int)spacing / 2;
		cardSize = lineSize;
		buttonsContainer = new LinearLayout(this);
		scrollView.addView(buttonsContainer);
		FrameLayout.LayoutParams buttonsContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, lineSize);
		buttonsContainerParams.setMargins(0, (int)spacing / 4, 0, 0);
		buttonsContainer.setLayoutParams(buttonsContainerParams);
		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonsContainer.setPadding(5, 0, 5, 0);

		addCards();

		// Animates the existing cards shifting right when animateCardOut inserts a new card at
		// index 0.
		LayoutTransition transition = new LayoutTransition();
		buttonsContainer.setLayoutTransition(transition);

		return (int)(extraButtonsHeight + spacing * 4);
	}

	/**
	 * One card per earned badge, appended in the order Badge returns them; each card's tag is its
	 * position.
	 */
	public void addCards() {
		int i = 0;
		for (Badge badge : Badge.getEarnedBadges(this)) {
			TileCardView card = createCard(badge, i);
			addCardToGrid(card, -1);
			cardViews.add(card);
			i++;
		}
	}

	/**
	 * An index of −1 appends; any other index inserts there.
	 */
	public void addCardToGrid(TileCardView card, int index) {
		if (index == -1) buttonsContainer.addView(card);
		else buttonsContainer.addView(card, index);

		// Cards whose badge has progress get a raised shadow, only on Lollipop and later.
		if (Badge.hasProgress(card.tileData.name, this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			card.setCardElevation(3);
		}
	}

	/**
	 * Builds a square row card of cardSize for a badge; count becomes its tag.
	 */
	public TileCardView createCard(Badge badge, int count) {
		TileCardView card = new TileCardView(this);
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardSize, cardSize);
		card.setLayoutParams(cardParams);
		card.isWide = isLandscape;
		card.tileData = badge;
		card.setTag(count);
		card.setBackground(null);
		card.init(badge.image, spacing, this, cardSize);
		if (card.tileData != null) {
			card.tileContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Rect cardBounds = new Rect();
					// getGlobalVisibleRect gives only the visible part, so a card partly scrolled
					// off (for example 377 of 477 px showing) fails the size match and the tap is
					// ignored.
					boolean globalVisible = card.getGlobalVisibleRect(cardBounds);
					if (globalVisible && card.getHeight() == cardBounds.height() && card.getWidth() == cardBounds.width()) zoomCard(card); //if not in scroll view (completely displayed)
				}
			});
		}
		return card;
	}

	/**
	 * Loads saved progress and the daily tiles, then positions the board and the hidden BINGO
	 * text. It builds 25 tile views, restores their marks, and sets the zoom landing spots, before
	 * countBingos restyles any complete lines.
	 */
	@SuppressLint("RestrictedApi")
	public double setupBingoBoard() {
		HashMap<String, String> completedTiles = AppStorage.getTileProgress(this);
		loadBoardData();
		RelativeLayout.LayoutParams layoutParams;
		if (isLandscape) {
			layoutParams = new RelativeLayout.LayoutParams((int)bingoSize, (int)bingoSize);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins((int)spacing / 2, 0, 0, 0);
		} else {
			layoutParams = new RelativeLayout.LayoutParams((int)bingoSize, (int)bingoSize);
			layoutParams.addRule(RelativeLayout.BELOW, bingoTimeTextView.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		bingoGridView.setLayoutParams(layoutParams);
		bingoText = new AppCompatTextView(this);
		// Horizontal padding of one twelfth of the board side keeps the auto-sized text inside the
		// board.
		bingoText.setPadding((int)getCardSize() / 12, 0, (int)getCardSize() / 12, 0);
		// Shares the board's params object, so the text covers exactly the board area.
		bingoText.setLayoutParams(layoutParams);
		bingoText.setTextColor(Color.argb(255, 0,0,0));
		bingoText.setShadowLayer(shortSide / 150, 0, 0, Color.argb(150, 0,0,0));
		bingoText.setText("BINGO!");
		bingoText.setMaxLines(1);
		bingoText.setTypeface(ResourcesCompat.getFont(this, R.font.fatternregular));
		bingoText.setGravity(Gravity.CENTER);
		bingoText.setAutoSizeTextTypeUniformWithConfiguration(8, 100, 1, 1);
		bingoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideBingoText();
			}
		});
		bingoText.setVisibility(View.GONE);
		rootLayout.addView(bingoText);
		AppStorage.getCustomImage(this);
		// The outer loop is the column (i) and the inner loop the row (j), but tiles are numbered
		// row by row.
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 4; j++) {
				//new tile object
				int tileNumber = j * 5 + i + 1;
				UITile tileView = new UITile(this);
				RelativeLayout.LayoutParams tileViewParams = new RelativeLayout.LayoutParams((int)tileSize, (int)tileSize);//tile size locations on bingo grid
				tileView.setCardElevation(3);
				// The offset is index times (tile + gap): column 2 with 203.6 px tiles gives 2×2 +
				// 2×203.6 = 411 px.
				tileViewParams.setMargins((int)(i * tileMargin + i * tileSize), (int)(tileMargin * j + j * tileSize), 0, 0);
				tileView.setLayoutParams(tileViewParams);
				tileView.wideLayout = isLandscape;
				tileView.info = entriesByNumber.get(tileNumber);
				tileView.setTag(tileNumber);
				// The center tile has no daily entry, so it gets a built Tile whose fixed name is
				// the key its progress is saved under.
				if (tileNumber == 13) { //free space is photo
					tileView.info = new Tile();
					tileView.info.text = "Custom Image";
					tileView.info.name = "2387y23oih234oig4b3287h23238b2424f807f2b2fff24f";
					tileView.info.image = "customImage.jpg";
					tileView.initPreview("customImage.jpg", 13, spacing, this, tileSize);
					// Only members can interact with the center: with a saved image, tap zooms and
					// long press picks a new one; without one, tap picks. Non-members get no
					// listener.
					if (AppStorage.isUnlockedTierOne(this)) {
						if (new File(ImageLoader.getFilePath("customImage.jpg", this)).exists()) {
							tileView.rootLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									zoomTile(tileView);
								}
							});
							tileView.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									pickImage();
									return true;
								}
							});
						} else {
							tileView.rootLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									pickImage();
								}
							});
						}
					}
				} else {
					// Tiles without data (fewer daily tiles than slots) still show a preview but
					// get no click listener.
					tileView.initPreview(imageNames.get(tileNumber), tileNumber, spacing, this, tileSize);
					if (tileView.info != null) {
						tileView.rootLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								zoomTile(tileView);
							}
						});
					}
				}
				// Saved progress maps tile name to a string; a missing or empty value means
				// unmarked.
				if (tileView.info != null) {
					String progress = completedTiles.get(tileView.info.name);
					if (progress != null) {
						if (!progress.equals("")) {
							markTile(tileView);
							if (!bingoTiles.contains(tileNumber)) bingoTiles.add(tileNumber);
						}
					}
				}
				bingoGridView.addView(tileView);
				tilesByNumber.put(tileNumber, tileView);
			}
		}

		// The zoom target view comes from the layout; only its size and margins are set here.
		zoomedTileView = findViewById(R.id.tileZoomed);
		RelativeLayout.LayoutParams zoomedSizeParams = new RelativeLayout.LayoutParams((int)getCardSize(), (int)getCardSize());
		if (isLandscape) {
			// In landscape the zoomed tile is vertically centered at the left, over the board; in
			// portrait it sits two spacings from the top, centered horizontally.
			tileTop = shortSide / 2 - (int)(getCardSize() / 2);
			tileLeft = (int)(spacing / 2);
		} else {
			tileTop = (int)(spacing * 2);
			tileLeft = shortSide / 2 - (int)(getCardSize() / 2);
		}
		if (isLandscape) {
			cardTop = (int)(spacing / 2);
			cardLeft = (int)(spacing / 2);
		} else {
			// Example 1080×2340: 1170 − 513 − 81 = 576 px from the top.
			cardTop = longSide / 2 - (int)(getCardSize() / 2) - (int)(spacing * 1.5);
			cardLeft = shortSide / 2 - (int)(getCardSize() / 2);
		}
		zoomedSizeParams.setMargins(tileLeft, tileTop, 0, 0);
		zoomedTileView.setLayoutParams(zoomedSizeParams);

		// The return value is not needed here; the call restyles the tiles of lines that are
		// already complete.
		countBingos();
		return bingoSize;
	}

	/**
	 * Resets every per-board collection, since setupLayout runs again on each resume and rebuild.
	 */
	public void loadBoardData() {
		bingoTiles = new ArrayList<>();
		tilesByNumber = new HashMap<>();
		entriesByNumber = new HashMap<>();
		cardViews = new ArrayList<>();
		pendingBadges = new ArrayList<>();
		pendingStreaks = new ArrayList<>();
		initBingoLines();
		imageNames = new HashMap<>();

		// Numbers are given in order from 1, skipping 13. When 12 tiles are placed, i jumps to 13
		// for the custom image, so the next tile is 14. Tiles with a null image get no number, and
		// any exception skips only that tile.
		int i = 0;
		for (Tile tileInfo : Tile.getDailyTiles(this)) {
			try {
				if (tileInfo.image != null) {
					if (i == 12) {
						i++;
						imageNames.put(i, "customImage.jpg");
					}
					i++;
					imageNames.put(i, tileInfo.image);
					entriesByNumber.put(i, tileInfo);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * The center tile 13 lies on four lines: row 3, column 8 and both diagonals.
	 */
	public void initBingoLines() {
		bingoLines = new HashMap<>();
		bingoLines.put(1, new int[]{1, 2, 3, 4, 5});
		bingoLines.put(2, new int[]{6, 7, 8, 9, 10});
		bingoLines.put(4, new int[]{16, 17, 18, 19, 20});
		bingoLines.put(5, new int[]{21, 22, 23, 24, 25});
		bingoLines.put(6, new int[]{1, 6, 11, 16, 21});
		bingoLines.put(7, new int[]{2, 7, 12, 17, 22});
		bingoLines.put(9, new int[]{4, 9, 14, 19, 24});
		bingoLines.put(10, new int[]{5, 10, 15, 20, 25});

		// With a custom image saved, those four lines need the center marked; without one, they
		// list only four tiles, and countBingos compares against the array length, so four marks
		// complete them.
		if (new File(ImageLoader.getFilePath("customImage.jpg", this)).exists()) {
			bingoLines.put(3, new int[]{11, 12, 13, 14, 15});
			bingoLines.put(8, new int[]{3, 8, 13, 18, 23});
			bingoLines.put(11, new int[]{1, 7, 13, 19, 25});
			bingoLines.put(12, new int[]{5, 9, 13, 17, 21});
		} else {
			bingoLines.put(3, new int[]{11, 12, 14, 15});
			bingoLines.put(8, new int[]{3, 8, 18, 23});
			bingoLines.put(11, new int[]{1, 7, 19, 25});
			bingoLines.put(12, new int[]{5, 9, 17, 21});
		}
	}

	/**
	 * Shows today's last bingo time and colours the title by the length of the bingo train.
	 */
	public void updateBingoTime() {
		long lastBingoTime = AppStorage.getLastBingoTime(this);
		long startOfCurrentDay = AppStorage.startOfDaySeconds(AppStorage.nowSeconds());
		long startOfLastBingo = AppStorage.startOfDaySeconds(lastBingoTime);
		long daysBetween = startOfCurrentDay - startOfLastBingo;
		// Only a bingo on the same day (by startOfDaySeconds) is shown; a zero time means none has
		// been recorded.
		if (lastBingoTime != 0 && daysBetween == 0) {
			Calendar calendar = Calendar.getInstance();
			// Stored times are seconds, and Date needs milliseconds.
			calendar.setTime(new Date(AppStorage.getLastBingoTime(this) * 1000));
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Only minutes are zero-padded, so 9:05 shows as "9:05".
			bingoTimeTextView.setText("Last bingo: " + hour + ":" + (minute < 10 ? "0" : "") + minute);
		} else {
			bingoTimeTextView.setText("");
		}

		// Train sizes 1 to 4 give progressively brighter gold; sizes above 4 match no case and
		// keep the current colour.
		int trainSize = AppStorage.getBingoTrain(this).size();
		if (trainSize != 0) {
			switch(trainSize) {
				case 1: titleTextView.setTextColor(Color.argb(255, 94, 78, 22)); break;
				case 2: titleTextView.setTextColor(Color.argb(255, 140, 116, 35)); break;
				case 3: titleTextView.setTextColor(Color.argb(255, 176, 145, 44)); break;
				case 4: titleTextView.setTextColor(Color.argb(255, 212, 175, 55)); break;
			}
		} else {
			titleTextView.setTextColor(Color.argb(255, 0, 0, 0));
		}
		// Integer division sets the shadow radius: size 0 gives 0, 1 and 2 give 1, 3 gives 2.
		// Shadow alpha grows 21 per train entry, so 4 gives 234.
		titleTextView.setShadowLayer((trainSize + 1) / 2, 0, 0, Color.argb(150 + 21 * trainSize, 0, 0 ,0));
	}

	//visual representation of bingo after complete
	public void showBingo() {
		// Dims the board, records a bingo in the train, and refreshes the time and title colour
		// before the text drops in.
		bingoGridView.setAlpha(0.70f);
		AppStorage.recordBingoTrain(this);
		updateBingoTime();
		// The text is made visible when the bounce starts, then pulses in repeated 2 s cycles
		// after landing.
		YoYo.with(Techniques.BounceInDown)
				.duration(1200)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						bingoText.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						YoYo.with(Techniques.Pulse)
								.duration(2000)
								.repeat(3)
								.playOn(bingoText);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				})
				.playOn(bingoText);
	}

	/**
	 * Only a tap on the BINGO text calls this to restore the board.
	 */
	public void hideBingoText() {
		bingoGridView.setAlpha(1);
		bingoText.setVisibility(View.GONE);
	}

	//back closes a zoomed tile or card first
	@Override
	public void onBackPressed() {
		// Back is ignored completely while any animation runs; a zoomed tile is closed before a
		// zoomed card.
		if (!animating && runningAnimation == null) {
			if (zoomedTile != null) {
				dismissTile(zoomedTile);
			} else if (zoomedCard != null) {
				dismissCard(zoomedCard);
			} else super.onBackPressed();
		}
	}

	//show the next queued badge or streak
	public void showNextPending() {
		// Each call shows at most one item. The next call comes from the end of animateCardOut or
		// dismissTile, so queued items appear one after another, with the badges in
		// pendingBadges before the streaks in pendingStreaks.
		if (pendingBadges.size() > 0) {
			animateCardIn(pendingBadges.get(0), false);
			pendingBadges.remove(pendingBadges.get(0));
		} else if (pendingStreaks.size() > 0){
			// A streak is shown through a Badge carrying only its image, title and text; isStreak
			// switches the label to the streak wording.
			Badge streakProxy = new Badge();
			streakProxy.image = pendingStreaks.get(0).image;
			streakProxy.title = pendingStreaks.get(0).title;
			streakProxy.text = pendingStreaks.get(0).text;
			animateCardIn(streakProxy, true);
			pendingStreaks.remove(pendingStreaks.get(0));
		}
	}

	//stuff for server+billing
	static final String TIER_ONE_TOKEN = "tier_one";
	/**
	 * Toggles a tile's mark, updates badges, streaks and saved progress, and compares the bingo
	 * count before and after the change.
	 */
	public void onTileClicked(UITile tileView) { //handle tile click event
		// The tag holds the tile number set in setupBingoBoard.
		int tileNumber = AppStorage.toInteger(tileView.getTag());
		int bingos = countBingos();
		if (bingoTiles.contains(tileNumber)) { //tile unmarked if clicked
			// The cast to Integer selects remove(Object); a plain int would remove by index.
			bingoTiles.remove((Integer)tileNumber);
			unmarkTile(tileView);
			removeCardsOf(tileView.info);
			undoStreaks(tileView.info);
			AppStorage.removeTileProgress(tileView.info.name, this);
		} else { //tile marked if clicked
			// Badges and streaks are queued here and shown when dismissTile below finishes.
			markTile(tileView);
			loadPendingBadges(tileView.info);
			loadPendingStreaks(tileView.info);
			AppStorage.markTileCompleted(tileView.info.name, this);
			if (!bingoTiles.contains(tileNumber)) bingoTiles.add(tileNumber);
		}
		// If the count went up, the bingo celebration plays. If it fell to zero, the first train
		// entry whose day matches the last bingo's day is removed and saved, and the title is
		// refreshed.
		if (countBingos() > bingos) showBingo();
		else if (countBingos() < bingos && countBingos() == 0) {
			long lastBingo = AppStorage.getLastBingoTime(this);
			HashMap<Integer, Long> bingoTrain = AppStorage.getBingoTrain(this);
			// Walks train keys 0 up to the entry count, so entries are expected under consecutive
			// keys from 0.
			for (int i = 0; i < bingoTrain.keySet().size(); i++) {
				long time = bingoTrain.get(i);
				long lastBingoStartOfDay = AppStorage.startOfDaySeconds(lastBingo);
				long timeStartOfDay = AppStorage.startOfDaySeconds(time);
				if (lastBingoStartOfDay == timeStartOfDay) {
					bingoTrain.remove(i);
					AppStorage.saveBingoTrain(bingoTrain, this);
					updateBingoTime();
					break;
				}
			}
		}
		// Fades the zoomed tile; its end handler starts the first queued badge or streak. It does
		// nothing if another animation is running.
		dismissTile(zoomedTile);
	}

	/**
	 * Queues each badge that this tile's search terms advance, plus the streaks each badge
	 * advances. On an exception, whatever was queued before it stays queued.
	 */
	public void loadPendingBadges(Tile info) {
		try {
			for (Badge badge : Badge.advanceBadges(info.getSearchTerms(), this)) {
				pendingBadges.add(badge);
				loadPendingStreaks(badge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streak conditions come from a Tile's search terms or a Badge's name list; other types are
	 * ignored and failures are dropped.
	 */
	public void loadPendingStreaks(TrackedItem info) {
		try {
			ArrayList<Streak> entries;
			if (info instanceof Tile) entries = Streak.updateStreaks(((Tile)info).getSearchTerms(), this);
			else if (info instanceof Badge) entries = Streak.updateStreaks(((Badge)info).getNameList(), this);
			else return;

			pendingStreaks.addAll(entries);
		} catch (Exception e) { }
	}

	/**
	 * Each undone badge steps back its streaks once, whether or not its card is in the row. Cards
	 * are collected first and removed in a second loop, since removing from cardViews while
	 * iterating it would throw ConcurrentModificationException.
	 */
	public void removeCardsOf(Tile info) {
		ArrayList<Badge> undoneBadges = Badge.undoProgress(info.getSearchTerms(), this);
		for (Badge badge : undoneBadges) undoStreaks(badge);
		ArrayList<TileCardView> cardsRemoved = new ArrayList<>();
		for (TileCardView view : cardViews) {
			try {
				for (Badge badge : undoneBadges) {
					// Cards are matched by badge name; a card whose data throws is skipped by the
					// catch.
					if (view.tileData.name.equals(badge.name)) cardsRemoved.add(view);
				}
			} catch (Exception e) { }
		}
		for (TileCardView view : cardsRemoved) {
			try {
				buttonsContainer.removeView(view);
				cardViews.remove(view);
			} catch (Exception e) { }
		}
	}

	/**
	 * Mirrors loadPendingStreaks with the same conditions, stepping the matching streaks back.
	 */
	public void undoStreaks(TrackedItem info) {
		try {
			ArrayList<String> conditions;
			if (info instanceof Tile) conditions = ((Tile)info).getSearchTerms();
			else if (info instanceof Badge) conditions = ((Badge)info).getNameList();
			else return;

			Streak.undoStreaks(conditions, this);
		} catch (Exception e) { }
	}

	/**
	 * Marked tiles show at half opacity with the marked overlay; countBingos may switch this to
	 * the bingo overlay.
	 */
	public void markTile(UITile tileView) {
		tileView.setAlpha(.50f);
		tileView.overlayImage.setImageResource(R.drawable.marked_tile);
		tileView.overlayImage.setVisibility(View.VISIBLE);
	}

	/**
	 * The result arrives in onActivityResult under 42938, which saves the image as the center
	 * tile's image.
	 */
	public void pickImage() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 42938);
	}

	public void unmarkTile(UITile tileView) {
		tileView.setAlpha(1);
		tileView.overlayImage.setVisibility(View.GONE);
	}

	/**
	 * Gives every marked tile of a complete line the bingo overlay at 0.9 opacity; the catch skips
	 * numbers that have no view.
	 */
	public void markBingoTiles(int[] linkedTiles) {
		for (int tile : linkedTiles) {
			for (Integer bingoTile : bingoTiles) {
				if (bingoTile == tile) {
					try {
						UITile tileView = tilesByNumber.get(bingoTile);
						tileView.overlayImage.setImageResource(R.drawable.bingod_tile);
						tileView.overlayImage.setVisibility(View.VISIBLE);
						tileView.setAlpha(.90f);
					} catch (Exception e) { }
				}
			}
		}
	}

	/**
	 * For marked tiles in an incomplete line that are in no complete line, restores the plain
	 * marked look, removing bingo styling left over from an earlier count.
	 */
	public void unmarkUnlinked(int[] linkedTiles, ArrayList<int[]> completeLines) {
		for (int tile : linkedTiles) {
			for (Integer bingoTile : bingoTiles) {
				if (bingoTile == tile) {
					boolean alsoLinked = false;
					// Example: tile 7 is in row 2 (incomplete) and column 7 (complete), so it
					// keeps its bingo look.
					for (int[] completeLinks : completeLines) for (int linked : completeLinks) if (linked == tile) alsoLinked = true;
					if (!alsoLinked) {
						UITile tileView = tilesByNumber.get(bingoTile);
						// The tag is an Integer, so contains matches the list entries; a tile
						// reached here is already marked, so this restores the marked style.
						if (bingoTiles.contains(tileView.getTag())) markTile(tileView);
						else unmarkTile(tileView);
					}
				}
			}
		}
	}

	/**
	 * Counts complete lines and restyles the board. All complete lines are collected before any
	 * partial line is processed, so HashMap key order cannot unmark a tile that belongs to a
	 * complete line.
	 */
	public int countBingos() {
		ArrayList<int[]> completeLines = new ArrayList<>();
		ArrayList<int[]> partialLines = new ArrayList<>();
		int validBingos = 0;
		for (Integer key : bingoLines.keySet()) {
			int[] lineTiles = bingoLines.get(key);
			int markedInLine = 0;
			for (int lineTile : lineTiles) {
				for (Integer bingoTile : bingoTiles) {
					if (bingoTile == lineTile) markedInLine += 1;
				}
			}
			// Complete means every tile listed in the line is marked: five, or four for center
			// lines without a custom image.
			if (markedInLine == lineTiles.length) {
				completeLines.add(lineTiles);
				markBingoTiles(lineTiles);
				validBingos += 1;
			}
			else partialLines.add(lineTiles);
		}
		for (int[] lineTiles : partialLines) {
			unmarkUnlinked(lineTiles, completeLines);
		}
		return validBingos;
	}

	/**
	 * Board and zoom side: short side minus spacing, capped at 54% of the long side. Example
	 * 1600×2560: 1520 is over 1382.4, so 1382.4 is used.
	 */
	public double getCardSize() {
		double size = shortSide - spacing;
		if (size > longSide * 0.54) size = longSide * 0.54;
		return size;
	}

	@SuppressLint("RestrictedApi")
	public int layoutTopBar() {
		// In landscape the title spans the area right of the board; in portrait it spans the full
		// short side.
		double titleWidth = isLandscape ? longSide - bingoSize - spacing : shortSide;
		contentWidth = titleWidth;
		// Example landscape 2340×1080: (2340 − 1026 − 54)/2.5 × 0.8 = 403.2, which is capped at
		// 0.15 × 2340 = 351.
		titleHeight = titleWidth / (isLandscape ? 2.5 : 4) * .80;
		if (titleHeight > longSide * .15) titleHeight = longSide * .15;
		// The bar is 70% of titleHeight tall, while the title text view gets the full titleHeight
		// and 70% of the width.
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams((int)contentWidth, (int)(titleHeight * .7));
		topBarParams.setMargins(0, isLandscape ? (int)margin * 2 : (int)margin, 0, 0);
		topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topBar.setLayoutParams(topBarParams);
		double titleTextWidth = contentWidth * .7;
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams((int)titleTextWidth, (int)(titleHeight));
		titleTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleTextView.setLayoutParams(titleTextViewParams);
		titleTextView.setTextColor(Color.argb(255, 0,0,0));
		titleTextView.setText(R.string.titleTextView);
		titleTextView.setMaxLines(1);
		titleTextView.setTypeface(ResourcesCompat.getFont(this, R.font.fatternregular));
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setAutoSizeTextTypeUniformWithConfiguration(12, 50, 1, 1);
		titleTextView.setBackgroundResource(R.drawable.bottom_border);
		// The share button is square, sized from the space beside the title: portrait 1080 px
		// gives (1080 − 756)/3 = 108, under the 150 px cap at density 3.
		double sideSpace = (isLandscape ? contentWidth - titleTextWidth : shortSide - titleTextWidth) / (isLandscape ? 2 : 3);
		if (sideSpace > 50 * scaledDensity) sideSpace = 50 * scaledDensity;
		RelativeLayout.LayoutParams shareButtonParams = new RelativeLayout.LayoutParams((int)sideSpace, (int)sideSpace);
		// In landscape the button is pinned to the top right of the root; in portrait it sits
		// inside the top bar at the right edge.
		if (isLandscape) {
			shareButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			shareButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			shareButtonParams.setMargins(0, 5, 5, 0);
			rootLayout.addView(shareButton);
		} else {
			shareButtonParams.addRule(RelativeLayout.ALIGN_TOP, titleTextView.getId());
			shareButtonParams.setMargins((int)(shortSide - sideSpace - 5), 0, 0, 0);
			topBar.addView(shareButton);
		}
		shareButton.setLayoutParams(shareButtonParams);
		shareButton.setBackground(null);
		shareButton.setImageResource(R.drawable.ic_share_24px);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareScreenshot();
			}
		});
		// Placed under the top bar, one third of the short side wide and 30% of titleHeight tall.
		RelativeLayout.LayoutParams bingoTimeTextViewParams = new RelativeLayout.LayoutParams(shortSide / 3, (int)(titleHeight * .3));
		bingoTimeTextViewParams.addRule(RelativeLayout.BELOW, topBar.getId());
		bingoTimeTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Called only once a bingo has been recorded, so the title keeps the black colour set
		// above until then.
		if (AppStorage.getLastBingoTime(this) != 0) updateBingoTime();
		bingoTimeTextView.setLayoutParams(bingoTimeTextViewParams);
		bingoTimeTextView.setTextColor(Color.argb(255, 0,0,0));
		bingoTimeTextView.setMaxLines(1);
		bingoTimeTextView.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
		bingoTimeTextView.setGravity(Gravity.CENTER);
		bingoTimeTextView.setAutoSizeTextTypeUniformWithConfiguration(6, 26, 1, 1);

		return (int)titleHeight;
	}

	/**
	 * Captures the window through the drawing cache, writes it as JPEG quality 100, and shares it.
	 * The overlay stays up until the chooser returns under 53345, or is hidden at once on any
	 * failure.
	 */
	private void shareScreenshot() {
		progressBar.setVisibility(View.VISIBLE);
		try {
			// A fixed name in the app's pictures folder, so each share overwrites the last one.
			String mPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/newShare.jpg";
			View rootView = getWindow().getDecorView().getRootView();
			rootView.setDrawingCacheEnabled(true);
			Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			File myFile = new File(mPath);
			FileOutputStream fOut = new FileOutputStream(myFile);
			screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			File photoSave = new File(mPath);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority is the package name plus ".provider"; the read grant flag lets the
			// receiving app open the URI.
			Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoSave);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivityForResult(Intent.createChooser(share, getString(R.string.shareVia)), 53345);
			progressBar.setVisibility(View.VISIBLE);
		}
		catch (Throwable e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the overlay and opens FirebaseUI with three providers; the result comes back under
	 * 27867.
	 */
	public void startSignIn() {
		progressBar.setVisibility(View.VISIBLE);
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.c_3().build(),
				new AuthUI.IdpConfig.e_2().build(),
				new AuthUI.IdpConfig.d_2().build());
		Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder().setLogo(R.mipmap.ic_launcher).setTosAndPrivacyPolicyUrls("https://app.example/terms/", "https://app.example/privacy/").setAvailableProviders(providers).build();
		startActivityForResult(signInIntent, 27867);
	}

	/**
	 * Pending validations are handled first; saved unconsumed purchases are consumed only when
	 * none are waiting for validation.
	 */
	public void restorePurchases() {
		if (AppStorage.getUnvalidatedPurchases(this).size() > 0) {
			HashMap<String, String> unvalidatedPurchases = AppStorage.getUnvalidatedPurchases(this);
			for (String key : unvalidatedPurchases.keySet()) {
				validatePurchase(key, unvalidatedPurchases.get(key));
			}
		} else if (AppStorage.getUnconsumedPurchases(this).size() > 0) {
			processSavedPurchases();
		}
	}

	/**
	 * Consumes every saved unconsumed order through PurchaseManager with no listener.
	 */
	public void processSavedPurchases() {
		if (AppStorage.getUnconsumedPurchases(this).size() > 0) {
			for (String orderId : AppStorage.getUnconsumedPurchases(this).keySet()) {
				String token = AppStorage.getUnconsumedPurchases(this).get(orderId);
				PurchaseManager.consumePurchase(this, billingClient, orderId, null);
			}
		}
	}

	/**
	 * On success the layout is rebuilt so membership changes the buttons, row and banner; on
	 * failure a dialog is shown; cancellation does nothing.
	 */
	public void validatePurchase(String purchaseToken, String orderId) {
		PurchaseManager.verifyPurchase(this, purchaseToken, orderId, new PurchaseActivity.PurchaseListener() {
			@Override
			public void onPurchaseSucceeded() {
				//gui update on buy button click runs when purchase checked, make gui reflect success
				rebuildLayout();
			}

			@Override
			public void onPurchaseFailed() {
				AppStorage.showMessageDialog(getString(R.string.validationFailed), getString(R.string.validationFailedText), MainActivity.this);
			}

			@Override
			public void onPurchaseCancelled() { }
		}, billingClient);
	}

	//results from pendingIntents
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only sign-in (27867), image pick (42938) and share (53345) results; others pass
		// only to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 27867) { //sign in result
			progressBar.setVisibility(View.VISIBLE);
			@SuppressLint("RestrictedApi") IdpResponse response = IdpResponse.fromResultIntent(data);

			if (resultCode == RESULT_OK) { //We have signed in the user or we have created a new user.
				// Single-element array so the callback can record that it ran; its body acts at
				// most once for each sign-in result.
				final boolean[] fired = {false};
				FirebaseAuth.getInstance().getCurrentUser().getUid();
				// Billing reconnects only if saved purchases exist and the user accepted the claim
				// dialog, which is what makes skuDetails non-null.
				if (AppStorage.getUnconsumedPurchases(this).size() > 0 || AppStorage.getUnvalidatedPurchases(this).size() > 0) {
					if (skuDetails != null) connectBilling();
				}
				// Images are preloaded before rebuilding, and the callback then reopens what the
				// user asked for. A purchase request wins over a streaks request.
				ImageLoader.preloadImages(MainActivity.this, new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (!fired[0]) {
							rebuildLayout();
							fired[0] = true;
							Intent purchaseIntent;
							if (purchaseRequested) {
								progressBar.setVisibility(View.VISIBLE);
								purchaseIntent = new Intent(MainActivity.this, PurchaseActivity.class);
								startActivityForResult(purchaseIntent, 32792);
							} else if (streaksRequested) {
								progressBar.setVisibility(View.VISIBLE);
								Intent streaksIntent;
								if (AppStorage.isUnlockedTierOne(MainActivity.this)) {
									streaksIntent = new Intent(MainActivity.this, StreaksActivity.class);
									startActivityForResult(streaksIntent, 14256);
								} else {
									streaksIntent = new Intent(MainActivity.this, PurchaseActivity.class);
									startActivityForResult(streaksIntent, 32792);
								}
							}
						}
					}
				}, true);
			} else { //sign in failed or was cancelled
				try { //response can be null
					response.getError().getMessage();
					response.getError().getErrorCode();
					System.out.println(1);
				} catch (Exception e) { }
			}
		} else if (requestCode == 42938) { //photo selected from photo library, save it and reset photo
			// When the result extras hold a "data" bitmap it returns without saving; otherwise the
			// image is read from the returned URI.
			try {
				Bitmap imageBitmap = data.getExtras() == null ? null : (Bitmap)data.getExtras().get("data");
				if (imageBitmap != null) return;
				Bitmap bitmap;
				Uri selectedImage = data.getData();
				ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImage, "r");
				FileDescriptor imageDescriptor = parcelFileDescriptor.getFileDescriptor();
				bitmap = BitmapFactory.decodeFileDescriptor(imageDescriptor);
				parcelFileDescriptor.close();
				// Overwrites the center tile's image file at JPEG quality 100; a write failure is
				// printed, and the tile still reloads.
				try (FileOutputStream out = new FileOutputStream(ImageLoader.getFilePath("customImage.jpg", this))) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only the center tile is refreshed; initBingoLines checks the file at the next
				// setupLayout, so center lines need the center marked only after the next rebuild.
				tilesByNumber.get(13).loadImage(13, "customImage.jpg", this);
			} catch (Exception e) {
				AppStorage.showMessageDialog(getString(R.string.failed), getString(R.string.failedImage), this);
			}
		} else if (requestCode == 53345) {
			// Share chooser closed: the overlay from shareScreenshot is hidden.
			progressBar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is not built here, because onResume builds it on every resume, including the
		// first.
		super.onCreate(savedInstanceState);

		RoundTripChecks.runAllChecks(this);

		//setup google admob
		try {
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
		}catch (Exception e){}

		// Marks the user as no longer new each time the screen is created.
		AppStorage.setNewUser(false, this);

		//offer to claim purchases that were not processed yet
		if ((!AppStorage.isUnlockedTierOne(this) && AppStorage.getUnconsumedPurchases(this).size() > 0) || AppStorage.getUnvalidatedPurchases(this).size() > 0) {
			AppStorage.showConfirmDialog(getString(R.string.unclaimedPurchasesAvailable), getString(R.string.unclaimedPurchasesAvailableText), this, new Runnable() {
				@Override
				public void run() {
					// The empty list marks the user's acceptance, which the sign-in result checks,
					// and connectBilling fills it.
					skuDetails = new ArrayList<>();
					if (FirebaseAuth.getInstance().getCurrentUser() == null) startSignIn();
					else connectBilling();
				}
			}, null);
		}
	}

	@Override
	protected void onResume() {
		// Builds the layout at once, shows the overlay, then builds again after images preload;
		// setupLayout hides the overlay, so the second pass clears it.
		super.onResume();
		setupLayout();
		progressBar.setVisibility(View.VISIBLE);
		ImageLoader.preloadImages(this, new Runnable() {
			@Override
			public void run() {
				setupLayout();
			}
		}, false);
	}

	/**
	 * Each call builds a new client and registers this activity for purchase updates. Once
	 * connected, it queries the tier-one product, keeps matching details, queries purchases and
	 * restores saved ones.
	 */
	public void connectBilling() {
		BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
		billingBuilder.enablePendingPurchases();
		billingBuilder.setListener(this);
		billingClient = billingBuilder.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					billingReady = true;
					List<String> skuList = new ArrayList<>();
					skuList.add(TIER_ONE_TOKEN);
					SkuDetailsParams.Builder tierOneBuilder = SkuDetailsParams.newBuilder();
					tierOneBuilder.setSkusList(skuList).setType("inapp");
					billingClient.querySkuDetailsAsync(tierOneBuilder.build(), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
							// Response code 0 is the billing OK code.
							if (billingResult.getResponseCode() == 0) {
								if (skuDetailsList != null) {
									for (SkuDetails skuDetails : skuDetailsList) {
										String title = skuDetails.c();
										String price = skuDetails.b();
										//set skus for tier one
										if (TIER_ONE_TOKEN.equals(title)) {
											MainActivity.this.skuDetails.add(skuDetails);
										}
									}

									billingClient.queryPurchases("inapp");
									//restore previous purchases
									restorePurchases();
								}
							}
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() { billingReady = false; }
		});
	}

	//open card animation beginning
	public void zoomCard(TileCardView cardView) {
		// Copies the tapped row card and places the copy over it in root coordinates. zoomedCard
		// is set at once so back can close it, and UpdateTileLayoutListener takes over once the
		// copy is laid out.
		if (animating) return;
		TileCardView furtherZoomedCard = new TileCardView(this);
		furtherZoomedCard.isWide = isLandscape;
		furtherZoomedCard.tileData = cardView.tileData;
		zoomedCard = furtherZoomedCard;
		furtherZoomedCard.setTag(cardView.getTag());
		furtherZoomedCard.setBackground(null);
		int finalCardSize = (int)getCardSize();

		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		cardView.getGlobalVisibleRect(startBounds);
		rootLayout.getGlobalVisibleRect(finalBounds, finalGlobalOffset);
		// getGlobalVisibleRect returns window coordinates; subtracting the root's offset turns
		// them into margins inside rootLayout.
		startBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardView.getWidth(), cardView.getHeight());
		layoutParams.setMargins(startBounds.left, startBounds.top, 0, 0);
		furtherZoomedCard.setLayoutParams(layoutParams);
		rootLayout.addView(furtherZoomedCard);

		furtherZoomedCard.getViewTreeObserver().addOnGlobalLayoutListener(new UpdateTileLayoutListener(this, furtherZoomedCard, cardView, finalCardSize));
	}

	//open tile animation beginning
	public void zoomTile(UITile tileView) {
		// Same copy-and-place step as zoomCard for board tiles, but the copy starts invisible and
		// TileLayoutListener continues once it is laid out.
		if (animating) return;
		UITile furtherZoomedTile = new UITile(this);
		furtherZoomedTile.wideLayout = isLandscape;
		furtherZoomedTile.info = tileView.info;
		zoomedTile = furtherZoomedTile;
		furtherZoomedTile.setTag(tileView.getTag());
		int finalCardSize = (int)getCardSize();

		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		tileView.getGlobalVisibleRect(startBounds);
		rootLayout.getGlobalVisibleRect(finalBounds, finalGlobalOffset);
		startBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		furtherZoomedTile.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tileView.getWidth(), tileView.getHeight());
		layoutParams.setMargins(startBounds.left, startBounds.top, 0, 0);
		furtherZoomedTile.setLayoutParams(layoutParams);
		rootLayout.addView(furtherZoomedTile);

		furtherZoomedTile.getViewTreeObserver().addOnGlobalLayoutListener(new TileLayoutListener(this, furtherZoomedTile, tileView, finalCardSize));
	}

	//animate tile to enlarged view
	public void animateTileToZoom(UITile tileView, UITile boardTile) {
		// Grows a zoomed tile from its board position to the tileTop/tileLeft square;
		// TileAnimationEndListener receives both the zoomed and the board tile.
		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		tileView.getGlobalVisibleRect(startBounds);
		rootLayout.getGlobalVisibleRect(finalBounds, finalGlobalOffset);
		startBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.top = tileTop;
		tileView.topOffset = tileTop;
		finalBounds.left = tileLeft;
		tileView.leftOffset = tileLeft;
		finalBounds.bottom = tileTop + (int)(getCardSize());
		// In landscape, subtracting top leaves bottom equal to the card size, so the target is
		// tileTop shorter than it is wide: 1026 − 27 = 999.
		if (isLandscape) finalBounds.bottom -= finalBounds.top;
		finalBounds.right = finalBounds.left + (int)(getCardSize());
		float startScale;
		// Keeps the start rectangle at the final aspect ratio. A 203×203 start toward 1026×999
		// scales by 203/999 ≈ 0.203, widening the start by about 3 px on each side.
		if ((float)finalBounds.width() / finalBounds.height() > (float)startBounds.width() / startBounds.height()) { //crop sides
			startScale = (float)startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int)(startBounds.left - deltaWidth);
			startBounds.right = (int)(startBounds.right + deltaWidth);
		} else {
			startScale = (float)startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int)(startBounds.top - deltaHeight);
			startBounds.bottom = (int)(startBounds.bottom + deltaHeight);
		}

		// Scaling from the top-left corner matches the X and Y animation, which moves that corner.
		tileView.setPivotX(0f);
		tileView.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(tileView, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(tileView, View.Y, startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(tileView, View.SCALE_X, startScale, 1f * finalBounds.height() / startBounds.height()))
				.with(ObjectAnimator.ofFloat(tileView, View.SCALE_Y, startScale, 1f * finalBounds.width() / startBounds.width()));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new TileAnimationEndListener(this, tileView, boardTile));
		set.start();
		// Stored so onBackPressed ignores back until an end listener clears it.
		runningAnimation = set;
	}

	//animate card to enlarged view
	public void animateCardToZoom(TileCardView card) {
		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		card.getGlobalVisibleRect(startBounds);
		rootLayout.getGlobalVisibleRect(finalBounds, finalGlobalOffset);
		startBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.top = cardTop;
		card.topOffset = cardTop;
		finalBounds.left = cardLeft;
		card.leftOffset = cardLeft;
		finalBounds.bottom = cardTop + (int)(getCardSize());
		if (isLandscape) finalBounds.bottom -= finalBounds.top;
		finalBounds.right = finalBounds.left + (int)(getCardSize());
		float startScale;
		if ((float)finalBounds.width() / finalBounds.height() > (float)startBounds.width() / startBounds.height()) { //crop sides
			startScale = (float)startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int)(startBounds.left - deltaWidth);
			startBounds.right = (int)(startBounds.right + deltaWidth);
		} else {
			startScale = (float)startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int)(startBounds.top - deltaHeight);
			startBounds.bottom = (int)(startBounds.bottom + deltaHeight);
		}

		card.setPivotX(0f);
		card.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(card, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(card, View.Y, startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(card, View.SCALE_X, startScale, 1f * finalBounds.height() / startBounds.height()))
				.with(ObjectAnimator.ofFloat(card, View.SCALE_Y, startScale, 1f * finalBounds.width() / startBounds.width()));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new FadeOutEndListener(this, card));
		set.start();
		runningAnimation = set;
	}

	public void animateCardIn(Badge info, boolean isStreak) {
		// Drops a badge or streak card in from above the screen, then TileSetupListener continues
		// once it is laid out; nothing happens while another animation runs.
		if (animating) return;
		TileCardView card = new TileCardView(this);
		card.isWide = isLandscape;
		card.tileData = info;
		zoomedCard = card;
		// This local size is the zoom size from getCardSize and shadows the field used for row
		// cards.
		int cardSize = (int)getCardSize();
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardSize, cardSize);
		card.setLayoutParams(cardParams);
		// Starts one card height above its final place, so it begins off screen.
		card.setTranslationY(-(int)getCardSize());
		rootLayout.addView(card);

		card.getViewTreeObserver().addOnGlobalLayoutListener(new TileSetupListener(this, card, cardSize, isStreak));
	}

	public void animateCardOut(TileCardView animatedCard, boolean isStreak) {
		// Only tier one has the cards row, so other users' badge cards are dismissed like a streak's.
		if (!AppStorage.isUnlockedTierOne(this)) {
			dismissCard(animatedCard);
			return;
		}
		// Blocks zooms, dismissals and new cards until the flight ends.
		animating = true;
		animatedCard.setBackground(null);
		// The row copy is inserted invisible at the front and shown only when the flying card
		// lands on its spot.
		TileCardView card = createCard(animatedCard.tileData, 0);
		card.setVisibility(View.INVISIBLE);
		addCardToGrid(card, 0);
		cardViews.add(0, card);
		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		animatedCard.getGlobalVisibleRect(startBounds);
		// The flight starts from the zoomed card's landing spot, at its current size.
		startBounds.top = cardTop;
		startBounds.left = cardLeft;
		startBounds.right = startBounds.left + animatedCard.getWidth();
		startBounds.bottom = startBounds.top + animatedCard.getHeight();
		scrollView.getGlobalVisibleRect(finalBounds);
		// In landscape the scroll view lies inside rightSideLayout, so that layout's offset is
		// added; the container's Y adds its top margin.
		finalBounds.left = (isLandscape ? (int)rightSideLayout.getX() + (int)scrollView.getX() : (int)scrollView.getX());
		finalBounds.top = (isLandscape ? (int)rightSideLayout.getY() + (int)scrollView.getY() : (int)scrollView.getY()) + (int)buttonsContainer.getY();
		finalBounds.right = finalBounds.left + cardSize;

		float startScale;
		// Only right or bottom is extended here, keeping the top-left corner fixed, because
		// scaling pivots on that corner.
		if ((float)finalBounds.width() / finalBounds.height() > (float)startBounds.width() / startBounds.height()) { //crop sides
			startScale = (float)startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width());
			startBounds.right = (int)(startBounds.right + deltaWidth);
		} else {
			startScale = (float)startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height());
			startBounds.bottom = (int)(startBounds.bottom + deltaHeight);
		}

		animatedCard.setPivotX(0f);
		animatedCard.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(animatedCard, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(animatedCard, View.Y, startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(animatedCard, View.SCALE_X, 1f, 1f * finalBounds.height() / startBounds.height()))
				.with(ObjectAnimator.ofFloat(animatedCard, View.SCALE_Y, 1f, 1f * finalBounds.width() / startBounds.width()));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		// On landing, the flying card is removed and the row copy revealed, then the next queued
		// badge or streak starts.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				runningAnimation = null;
				animating = false;
				animatedCard.setVisibility(View.GONE);
				rootLayout.removeView(animatedCard);
				card.setVisibility(View.VISIBLE);
				zoomedCard = null;
				showNextPending();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
		runningAnimation = set;
	}

	public void dismissTile(UITile tileView) {
		// Returns without fading if another animation is running.
		if (animating) return;
		animating = true;
		// The tile, its bottom bar and its overlay fade together over 200 ms, and all three are
		// removed from rootLayout afterwards.
		AlphaAnimation dismissAlpha = new AlphaAnimation(1.0f, 0.0f);
		dismissAlpha.setDuration(200);
		dismissAlpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// After removal the next queued badge or streak is shown, which is how queued
				// items follow a closed tile.
				rootLayout.removeView(tileView);
				rootLayout.removeView(tileView.bottomBar);
				rootLayout.removeView(tileView.overlay);
				animating = false;
				zoomedTile = null;
				showNextPending();
			}
		});
		tileView.startAnimation(dismissAlpha);
		tileView.bottomBar.startAnimation(dismissAlpha);
		tileView.overlay.startAnimation(dismissAlpha);
	}

	/**
	 * Fades a zoomed card and its overlay over 200 ms and hides its close button first. Unlike
	 * dismissTile, it does not start the next queued item.
	 */
	public void dismissCard(TileCardView cardView) {
		if (animating) return;
		animating = true;
		cardView.closeButton.setVisibility(View.GONE);
		AlphaAnimation dismissAlpha = new AlphaAnimation(1.0f, 0.0f);
		dismissAlpha.setDuration(200);
		dismissAlpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.removeView(cardView);
				rootLayout.removeView(cardView.overlay);
				animating = false;
				zoomedCard = null;
			}
		});
		cardView.startAnimation(dismissAlpha);
		cardView.overlay.startAnimation(dismissAlpha);
	}

	/**
	 * Slides a dropped-in card to its landing spot without scaling, then adds its close button,
	 * title and bottom sections.
	 */
	public void animateCardToSlot(TileCardView zoomedCard, boolean isStreak) {
		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point finalGlobalOffset = new Point();

		zoomedCard.getGlobalVisibleRect(startBounds);
		rootLayout.getGlobalVisibleRect(finalBounds, finalGlobalOffset);
		startBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.offset(-finalGlobalOffset.x, -finalGlobalOffset.y);
		finalBounds.top = cardTop;
		zoomedCard.topOffset = cardTop;
		finalBounds.left = cardLeft;
		zoomedCard.leftOffset = cardLeft;
		finalBounds.bottom = cardTop + (int)(getCardSize());
		if (isLandscape) finalBounds.bottom -= finalBounds.top;
		finalBounds.right = finalBounds.left + (int)(getCardSize());
		float startScale;
		if ((float)finalBounds.width() / finalBounds.height() > (float)startBounds.width() / startBounds.height()) { //crop sides
			startScale = (float)startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int)(startBounds.left - deltaWidth);
			startBounds.right = (int)(startBounds.right + deltaWidth);
		} else {
			startScale = (float)startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int)(startBounds.top - deltaHeight);
			startBounds.bottom = (int)(startBounds.bottom + deltaHeight);
		}

		zoomedCard.setPivotX(0f);
		zoomedCard.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(zoomedCard, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(zoomedCard, View.Y, startBounds.top, finalBounds.top));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				runningAnimation = null;
				animating = false;
				zoomedCard.setBackgroundColor(Color.WHITE);
				zoomedCard.addCloseButton(MainActivity.this);
				zoomedCard.addTitleSection(MainActivity.this, longSide);
				zoomedCard.addBottomSection(MainActivity.this, (int)zoomedCard.topOffset);
				// The prefix is joined to the title with no separator, so any space between them
				// has to be in the string resource.
				String prefix = getString(R.string.newBadge);
				if (isStreak) prefix = getString(R.string.newStreak);
				String newText = prefix.concat(zoomedCard.tileData.title);
				zoomedCard.bottomLabel.setText(newText);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
		runningAnimation = set;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (list != null) {
				ArrayList<Purchase> purchases = new ArrayList<>();
				String message = "";
				if (purchases.size() == 1) {
					message += skuDetails.get(skuDetails.indexOf(purchases.get(0).e())).d();
					AppStorage.showMessageDialog(getString(R.string.pendingPurchase), getString(R.string.pendingPurchaseText1) + message + getString(R.string.pendingPurchaseText2), this);
				} else if (purchases.size() > 1) {
					for (Purchase item : purchases) {
						// Names are joined with ", " and ended with ".", for example "A, B.".
						if (!message.equals("")) message += ", ";
						message += skuDetails.get(skuDetails.indexOf(item.e())).d();
					}
					message += ".";
					AppStorage.showMessageDialog(getString(R.string.pendingPurchase), getString(R.string.pendingPurchaseText1) + message + getString(R.string.pendingPurchaseText2), this);
				}
			}
		}
	}
}
