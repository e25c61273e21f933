/*
 * Shows the membership purchase screen and drives a Play Billing purchase of the single in-app
 * product "tier_one". onCreate builds the layout, sizing the membership card from the display
 * metrics for portrait or landscape. It then opens a billing connection that loads the product
 * details into products and the price label. Tapping the price launches the billing flow, and
 * results arrive in onPurchasesUpdated, which stores completed purchases, hands them to
 * PurchaseManager and reports pending ones. Outcomes come back through purchaseListener, while the
 * billingReady flag, set and cleared by the connection callbacks, gates the purchase tap.
 */
package com.AlneDor.hijinks;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.AlneDor.hijinks.Model.AppStorage;
import com.AlneDor.hijinks.Model.PurchaseManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.auth.FirebaseAuth;
import com.alnedor.hijinks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener: startBillingConnection registers this activity on each
 * BillingClient it builds, so every purchase result from that client lands in onPurchasesUpdated.
 */
public class PurchaseActivity extends ReloadableActivity implements PurchasesUpdatedListener {

    RelativeLayout rootLayout;
    AppCompatTextView titleView;
    View centerView;
    ProgressBar progressBar;
    ImageButton backButton;

    RelativeLayout membershipLayout;
    AppCompatTextView membershipTitle;
    AppCompatTextView membershipText;
    AppCompatTextView priceText;
    LinearLayout extraButtonsLayout;
    AppCompatTextView privacyText;
    AppCompatTextView tosText;

    ImageView backgroundImage;

    ImageView purchasedImage;

    /**
     * Replaced by a new client on every startBillingConnection call; the click handler and
     * verifyPurchase use whichever client is current at the time.
     */
    BillingClient billingClient;
    /**
     * Holds the details returned for tier_one. Nothing clears this list, so each successful
     * reconnect can append another entry; the click handler and productName both take the first
     * match.
     */
    ArrayList<SkuDetails> products = new ArrayList<>();
    /**
     * True only between a setup result of code 0 and a disconnect. While false, tapping the price
     * shows the connection dialog and reconnects instead of buying.
     */
    boolean billingReady = false;

    /**
     * Outcome callbacks for a purchase; the implementation built in setupLayout wraps each one in
     * runOnUiThread, so callers may invoke them from any thread.
     */
    public interface PurchaseListener {
        void onPurchaseSucceeded();
        void onPurchaseFailed();
        void onPurchaseCancelled();
    }

    /**
     * Assigned in setupLayout, so it stays null until the layout has been built;
     * onPurchasesUpdated and verifyPurchase rely on that order.
     */
    PurchaseListener purchaseListener;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupLayout() {
        // Raw pixel sizes of the default display drive every measurement below, and scaledDensity
        // converts the dp caps into pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float height = displaymetrics.heightPixels;
        float width = displaymetrics.widthPixels;
        float scaledDensity = displaymetrics.scaledDensity;

        // Used only in landscape, where 1.5 times this value (30 px) is taken off the card height
        // and also used as the card's top margin.
        int curveddiameter = 20;

        // A square display counts as landscape because the test is strictly height greater than
        // width.
        if (height > width) {
            isLandscape = false;
            setContentView(R.layout.activity_purchase);
        } else {
            isLandscape = true;
            setContentView(R.layout.activity_purchase_landscape);
        }

        rootLayout = findViewById(R.id.rootView);
        backgroundImage = findViewById(R.id.background);
        titleView = findViewById(R.id.titleTextView);
        centerView = findViewById(R.id.centerView);
        progressBar = findViewById(R.id.progressBar1);
        backButton = findViewById(R.id.backButton);

        membershipLayout = findViewById(R.id.membershipLayout);
        membershipTitle = findViewById(R.id.membershipTitle);
        membershipText = findViewById(R.id.membershipText);
        priceText = findViewById(R.id.membershipPriceTextView);
        extraButtonsLayout = findViewById(R.id.extraButtonsLayout);
        privacyText = findViewById(R.id.privacyTextView);
        tosText = findViewById(R.id.tosTextView);

        purchasedImage = findViewById(R.id.purchasedImageView);

        progressBar.setVisibility(View.GONE);

        if (!isLandscape) {
            // The card is 90% of the screen width, capped at 450 dp. Example: 1080 x 1920 px at
            // scaledDensity 3 gives 972 px (cap 1350), widthMargin 48, and a height of 972 * 1.4 =
            // 1360.8, which stays under the 1728 px height cap.
            double maxwidth = 0.9 * width;
            double widthCap = scaledDensity * 450;
            if (maxwidth > widthCap) {
                maxwidth = widthCap;
            }
            int widthMargin = (int)(maxwidth / 20.0);
            double maxheight = maxwidth*1.4;
            double heightCap = 0.9 * height;
            if (maxheight > heightCap) {
                maxheight = (int) heightCap;
            }

            RelativeLayout.LayoutParams membershipParams = new RelativeLayout.LayoutParams((int) maxwidth, (int) maxheight);
            membershipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            membershipParams.setMargins(0, 20, 0, 0);
            membershipLayout.setLayoutParams(membershipParams);

            // Card height is split into sevenths: title 1, text 3, price 1 and buttons 1. The
            // three top margins of a quarter, a half and a quarter seventh make up the last one.
            // With 1360.8 px this gives 194, 583, 194 and 194 px, with margins of 48, 97 and 48.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int) maxwidth, (int)(maxheight/7.0));
            titleParams.setMargins(widthMargin, 0, widthMargin, 0);
            membershipTitle.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) maxwidth, (int)(maxheight/7.0*3.0));
            textParams.addRule(RelativeLayout.BELOW, membershipTitle.getId());
            textParams.setMargins(widthMargin, (int)(maxheight/7.0/4.0), widthMargin, 0);
            membershipText.setLayoutParams(textParams);

            RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams((int) maxwidth, (int)(maxheight/7.0));
            priceParams.addRule(RelativeLayout.BELOW, membershipText.getId());
            priceParams.setMargins(widthMargin, (int)(maxheight/7.0/4.0 * 2), widthMargin, 0);
            priceText.setLayoutParams(priceParams);

            RelativeLayout.LayoutParams extrabuttonsParams = new RelativeLayout.LayoutParams((int) maxwidth, (int)(maxheight/7.0));
            extrabuttonsParams.addRule(RelativeLayout.BELOW, priceText.getId());
            extrabuttonsParams.setMargins(widthMargin, (int)(maxheight/7.0/4.0), widthMargin, 0);
            extraButtonsLayout.setLayoutParams(extrabuttonsParams);
            extraButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            privacyParams.weight = 1;
            privacyParams.setMargins(0, 0, widthMargin/2, 0);
            privacyText.setLayoutParams(privacyParams);

            LinearLayout.LayoutParams tosParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tosParams.weight = 1;
            tosParams.setMargins(widthMargin/2, 0, 0, 0);
            tosText.setLayoutParams(tosParams);

            // Once tier one is unlocked, the price, the buttons row and the legal links are
            // hidden. An image takes the space below the text, sized to 80% of the text block (466
            // px square in the example), with half the price margin on top.
            if (AppStorage.isUnlockedTierOne(this)) {
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        (int)((maxheight/7.0*3.0) * 0.8),
                        (int)((maxheight/7.0*3.0) * 0.8));
                imageParams.addRule(RelativeLayout.BELOW, membershipText.getId());
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageParams.setMargins(0, (int)(maxheight/7.0/4.0 * 2) / 2, 0, 0);
                purchasedImage.setLayoutParams(imageParams);

                purchasedImage.setBackgroundResource(R.drawable.transcendent_parenting_moment);

                priceText.setVisibility(View.GONE);
                extraButtonsLayout.setVisibility(View.GONE);
                privacyText.setVisibility(View.GONE);
                tosText.setVisibility(View.GONE);
            }
        } else {
            // Landscape puts the title and text left of membershipCenterView and the price, links
            // and image right of it, so both looked-up views must exist in the landscape layout.
            View membershipCenterView = findViewById(R.id.membershipCenterView);
            LinearLayout rightSideLayout = findViewById(R.id.rightSideLayout);

            // The cap rises to 600 dp, and the height becomes half the width minus 30 px. Example:
            // 2400 x 1080 px at density 3 gives a width of 1800 (capped from 2160), widthMargin 90
            // and a height of 870, under the 972 px cap.
            double maxwidth = 0.9 * width;
            double widthCap = scaledDensity * 600;
            if (maxwidth > widthCap) {
                maxwidth = widthCap;
            }
            int widthMargin = (int)(maxwidth / 20.0);
            double maxheight = (0.50 * maxwidth) - (curveddiameter * 1.5);
            double heightCap = 0.9 * height;
            if (maxheight > heightCap) {
                maxheight = (int) heightCap;
            }

            RelativeLayout.LayoutParams membershipParams = new RelativeLayout.LayoutParams((int) maxwidth, (int) maxheight);
            membershipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            membershipParams.setMargins(0, (int)(curveddiameter*1.5), 0, 0);
            membershipLayout.setLayoutParams(membershipParams);

            // The title takes two sixths and the text four sixths of the card height, 290 and 580
            // px for an 870 px card; the text's top margin of half widthMargin comes on top of
            // that.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((maxheight/6.0) * 2));
            titleParams.addRule(RelativeLayout.LEFT_OF, membershipCenterView.getId());
            titleParams.setMargins(0, 0, widthMargin, 0);
            membershipTitle.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((maxheight/6.0) * 4));
            textParams.addRule(RelativeLayout.LEFT_OF, membershipCenterView.getId());
            textParams.addRule(RelativeLayout.BELOW, membershipTitle.getId());
            textParams.setMargins(0, widthMargin / 2, widthMargin, 0);
            membershipText.setLayoutParams(textParams);

            RelativeLayout.LayoutParams rightSideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rightSideParams.addRule(RelativeLayout.RIGHT_OF, membershipCenterView.getId());
            rightSideLayout.setLayoutParams(rightSideParams);
            rightSideLayout.setOrientation(LinearLayout.VERTICAL);

            // Equal weights share the right column's height between the price and the buttons row,
            // and the buttons row's width between the privacy and terms labels.
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            priceParams.weight = 1;
            priceText.setLayoutParams(priceParams);

            LinearLayout.LayoutParams extrabuttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            extrabuttonsParams.weight = 1;
            extrabuttonsParams.setMargins(0, 0, 0, 0);
            extraButtonsLayout.setLayoutParams(extrabuttonsParams);
            extraButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            privacyParams.weight = 1;
            privacyText.setLayoutParams(privacyParams);

            LinearLayout.LayoutParams tosParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tosParams.weight = 1;
            tosText.setLayoutParams(tosParams);

            if (AppStorage.isUnlockedTierOne(this)) {
                // The purchased image is a square as tall as the text block, 580 px in the
                // example, centred vertically to the right of the divider view.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        (int)((maxheight/6.0) * 4),
                        (int)((maxheight/6.0) * 4));
                imageParams.addRule(RelativeLayout.RIGHT_OF, membershipCenterView.getId());
                imageParams.setMargins(widthMargin, 0, 0, 0);
                imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                purchasedImage.setLayoutParams(imageParams);

                purchasedImage.setBackgroundResource(R.drawable.transcendent_parenting_moment);

                priceText.setVisibility(View.GONE);
                extraButtonsLayout.setVisibility(View.GONE);
                privacyText.setVisibility(View.GONE);
                tosText.setVisibility(View.GONE);
            }

            privacyText.setPadding(0, 0, 10, 0);
            tosText.setPadding(10, 0, 0, 0);
            membershipText.setPadding(20, 0, 0, 0);
        }

        // Member texts follow the same unlock check that hid the price above, so the labels and
        // the hidden views stay in step.
        if (AppStorage.isUnlockedTierOne(this)) {
            membershipTitle.setText(R.string.membershipTitleMember);
            membershipText.setText(R.string.membershipTextMember);
        } else {
            membershipTitle.setText(R.string.membershipTitle);
            membershipText.setText(R.string.membershipText);
        }

        membershipTitle.setTextColor(Color.BLACK);
        membershipTitle.setMaxLines(2);
        membershipTitle.setTypeface(ResourcesCompat.getFont(this, R.font.hussarbold));
        membershipTitle.setGravity(Gravity.CENTER);
        // Auto-size scales the title between 12 and 50 dp in 1 dp steps to fit the box sized
        // above, together with the two-line limit.
        membershipTitle.setAutoSizeTextTypeUniformWithConfiguration(12, 50, 1, TypedValue.COMPLEX_UNIT_DIP);
        membershipTitle.setGravity(Gravity.CENTER);
        membershipText.setTextColor(Color.BLACK);
        membershipText.setMaxLines(8);
        membershipText.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        membershipText.setGravity(Gravity.CENTER);
        membershipText.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, TypedValue.COMPLEX_UNIT_DIP);
        priceText.setTextColor(Color.BLUE);
        priceText.setMaxLines(1);
        priceText.setGravity(Gravity.CENTER);
        priceText.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, TypedValue.COMPLEX_UNIT_DIP);
        // A dash shows until the product details arrive and replace it with the store's price
        // string.
        priceText.setText("-");
        priceText.setPadding(0, 0, 0, 30);
        priceText.setTextColor(Color.BLUE);
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying needs both a finished billing setup and a signed-in Firebase user.
                // Failing either shows the connection dialog and rebuilds the billing connection,
                // even when only the sign-in is missing.
                if (billingReady && FirebaseAuth.getInstance().getCurrentUser() != null) {
                    int ind = -1;
                    // Starts at a non-zero value, so that when no product is found the failure
                    // dialog below is reached.
                    int response = 6;
                    for (int i = 0; i < products.size(); i++) {
                        // Takes the first loaded entry that matches tier_one. With none loaded,
                        // ind stays -1 and the failure dialog is shown.
                        if (products.get(i).c().equals("tier_one")) {
                            ind = i;
                            break;
                        }
                    }
                    if (ind >= 0) {
                        SkuDetails mProductDetails = products.get(ind);
                        BillingFlowParams.Builder productDetailsParamsList = BillingFlowParams.newBuilder().setSkuDetails(mProductDetails);
                        // Start the billing flow with the params you configured
                        progressBar.setVisibility(View.VISIBLE);
                        BillingFlowParams billingFlowParams = productDetailsParamsList.build();

                        // Launch the billing flow with the given client and params
                        BillingResult responseInt = billingClient.launchBillingFlow(PurchaseActivity.this /* activity */, billingFlowParams);
                        // Only code 0 from the launch returns early; the result of the flow itself
                        // arrives later in onPurchasesUpdated.
                        response = responseInt.getResponseCode();
                        if (ind >= 0 && response == 0) {
                            return;
                        }
                    }
                    // Reached when no tier_one product is loaded or when the launch returns a
                    // non-zero code.
                    AppStorage.showMessageDialog(getString(R.string.failedtoloadproduct), getString(R.string.failedtoloadproducttext), PurchaseActivity.this);
                    return;
                } else {
                    AppStorage.showMessageDialog(getString(R.string.connectionFailed), getString(R.string.connectionfailedtext), PurchaseActivity.this);
                    startBillingConnection();
                }
            }
        });

        privacyText.setText(R.string.privacyTextView);
        privacyText.setTextColor(Color.BLACK);
        privacyText.setMaxLines(1);
        privacyText.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        privacyText.setGravity(Gravity.CENTER);
        privacyText.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, TypedValue.COMPLEX_UNIT_DIP);
        privacyText.setTextColor(Color.BLUE);

        tosText.setText(R.string.tosTextView);
        tosText.setTextColor(Color.BLACK);
        tosText.setMaxLines(2);
        tosText.setTypeface(ResourcesCompat.getFont(this, R.font.reguloza_regular));
        tosText.setGravity(Gravity.CENTER);
        tosText.setAutoSizeTextTypeUniformWithConfiguration(8, 26, 1, TypedValue.COMPLEX_UNIT_DIP);
        tosText.setTextColor(Color.BLUE);

        // Each callback hides the progress bar shown when the flow was launched. Success and
        // failure also show a dialog; cancellation does not.
        purchaseListener = new PurchaseListener() {
            @Override
            public void onPurchaseSucceeded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        AppStorage.showMessageDialog(getString(R.string.purchasesuccessful), getString(R.string.purchasesuccessfultext), PurchaseActivity.this);
                    }
                });
            }

            @Override
            public void onPurchaseFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        AppStorage.showMessageDialog(getString(R.string.purchasefailed), getString(R.string.purchasefailedtext), PurchaseActivity.this);
                    }
                });
            }

            @Override
            public void onPurchaseCancelled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        backButton.setBackground(null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown while the activity finishes, the same as in
                // onBackPressed.
                progressBar.setVisibility(View.VISIBLE);
                finish();
            }
        });
    }

    public void startBillingConnection() {
        // Stays visible until setup finishes or the service disconnects; both callbacks hide it.
        progressBar.setVisibility(View.VISIBLE);
        BillingClient.Builder builder = BillingClient.newBuilder(PurchaseActivity.this);
        // Registering this activity as the listener routes every purchase update from this client
        // to onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(PurchaseActivity.this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Code 0 is the only result that enables buying and requests the product details.
                if (billingResult.getResponseCode() == 0) {
                    billingReady = true;

                    List<String> skuList = new ArrayList<>();
                    skuList.add("tier_one");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("inapp");

                    // The details query is asynchronous, so the progress bar hidden below can
                    // disappear before the price label is filled.
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (billingResult.getResponseCode() == 0 && list != null) {
                                for (SkuDetails details : list) {
                                    String sku = details.c();
                                    String price = details.b();
                                    // Only the tier_one entry fills the price label and is kept
                                    // for the click handler and productName.
                                    if ("tier_one".equals(sku)) {
                                        priceText.setText(price);
                                        products.add(details);
                                    }
                                }
                                // Requested only after a successful details response, so it
                                // follows the product load.
                                billingClient.queryPurchases("inapp");
                            }
                        }
                    });
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next price tap show the connection dialog and
                // reconnect.
                billingReady = false;
                progressBar.setVisibility(View.GONE);
                AppStorage.showMessageDialog(getString(R.string.connectionFailed), getString(R.string.connectionfailedtext), PurchaseActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        progressBar.setVisibility(View.VISIBLE);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout must come first, because startBillingConnection and its callbacks use
        // progressBar, priceText and purchaseListener, which are set up here.
        setupLayout();

        startBillingConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        billingResult.getResponseCode();
        // Code 0 with a null list falls through to the cancel branch below, as does every code
        // other than 0 and 1; code 1 changes nothing here.
        if (billingResult.getResponseCode() == 0 && list != null) {
            ArrayList<Purchase> pending = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                // state 1 is a completed purchase, state 2 a pending one
                if (!purchase.f() && purchase.b() == 1) {
                    if (purchase.e().equals("tier_one")) {
                        AppStorage.addUnconsumedPurchase(this, purchase.c(), purchase.a());
                        AppStorage.addUnvalidatedPurchase(this, purchase.c(), purchase.a());

                        PurchaseManager.verifyPurchase(this, purchase.c(), purchase.a(), purchaseListener, billingClient);
                    }
                    continue;
                }
                // Only state 2 purchases are collected; a state 1 purchase that passed the test
                // above never reaches this point because of the continue.
                if (purchase.b() == 2) {
                    pending.add(purchase);
                }
            }

            // A single pending item is inserted by name between the two message strings without a
            // period; several items are joined with commas and end with one.
            if (pending.size() == 1) {
                String etaString = productName(pending.get(0).e());

                AppStorage.showMessageDialog(getString(R.string.pendingPurchase), getString(R.string.pendingPurchaseText1) + etaString + getString(R.string.pendingPurchaseText2), PurchaseActivity.this);
            } else if (pending.size() > 1) {
                // Example: pending items named A and B yield "A, B.". An item whose details were
                // not loaded appears by its raw key, as returned by productName.
                String itemsString = "";
                for (Purchase purhcase : pending) {
                    if (!itemsString.equals("")) {
                        itemsString = itemsString.concat(", ");
                    }
                    itemsString = itemsString.concat(productName(purhcase.e()));
                }
                itemsString = itemsString.concat(".");

                AppStorage.showMessageDialog(getString(R.string.pendingPurchase), getString(R.string.pendingPurchaseText1) + itemsString + getString(R.string.pendingPurchaseText2), PurchaseActivity.this);
            }
        } else if (billingResult.getResponseCode() != 1) {
            purchaseListener.onPurchaseCancelled();
        }
    }

    // Looks up the loaded product with the given sku; falls back to the sku itself.
    private String productName(String sku) {
        // Linear search over products that returns d() of the first entry whose c() equals the
        // key. With nothing loaded, the key comes back unchanged.
        for (SkuDetails details : products) {
            if (details.c().equals(sku)) {
                return details.d();
            }
        }
        return sku;
    }
}
