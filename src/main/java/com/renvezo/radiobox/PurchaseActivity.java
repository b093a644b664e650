/*
 * Screen for buying the configured no-ads product through BillingHelper. The work runs as a chain
 * of callbacks. onCreate reads the SKU and derives its item type, and startSetup reports to
 * onSetupFinished, which queries the inventory. onQueryInventoryFinished then fills in the product
 * title, description and price. A button click launches the purchase flow; its result reaches the
 * helper through onActivityResult and ends in onPurchaseFinished. Both the click and a successful
 * purchase are logged as ecommerce_purchase analytics events.
 */
package com.renvezo.radiobox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvezo.radiobox.billing.BillingHelper;
import com.renvezo.radiobox.billing.BillingResult;
import com.renvezo.radiobox.billing.Inventory;
import com.renvezo.radiobox.billing.InventoryQueryListener;
import com.renvezo.radiobox.billing.PurchaseFinishedListener;
import com.renvezo.radiobox.billing.SetupFinishedListener;
import com.renvezo.radiobox.billing.SkuDetails;
import com.renvezo.radiobox.billing.Purchase;
import com.onlineradiobox.app.R;

public class PurchaseActivity extends AppCompatActivity
        implements SetupFinishedListener, InventoryQueryListener, View.OnClickListener, PurchaseFinishedListener {
    /**
     * The last product details received. They stay null until a query returns some and are kept
     * when a later query returns none; while null, the price fields are skipped.
     */
    private SkuDetails skuDetails;
    private Application app;
    private BillingHelper billingHelper;
    private String sku;
    private String itemType;
    private ProgressBar progressBar;
    private LinearLayout container;
    private TextView titleView;
    private TextView descriptionView;
    private TextView messageView;
    private FrameLayout buttonContainer;
    private Button purchaseButton;

    /**
     * Hides the spinner and shows the product container. A messageId of 0 means no message and
     * makes the purchase button visible. Any other resource id, or an app that is already ad-free,
     * shows that message on a colored bar and hides the button; INVISIBLE keeps the button's space
     * in the layout.
     */
    private void updateView(int messageId) {
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        if (skuDetails != null) {
            String title = skuDetails.getTitle();
            // Strip the trailing parenthesized suffix from the title
            if (!TextUtils.isEmpty(title) && title.endsWith(")")) {
                // lastIndexOf picks the last opening bracket, so "No ads (Premium)" becomes "No
                // ads". A title that ends in ")" but has no "(" stays unchanged.
                int pos = title.lastIndexOf("(");
                if (pos != -1)
                    title = title.substring(0, pos).trim();
            }
            titleView.setText(title);
            descriptionView.setText(skuDetails.getDescription());
            purchaseButton.setText(getString(R.string.purchasePrice, skuDetails.getPrice()));
        } else {
            titleView.setText("");
            descriptionView.setText("");
        }
        // Already owning the product overrides whatever message the caller passed, including 0.
        if (app.isNoAd())
            messageId = R.string.purchaseAlready;
        if (messageId != 0) {
            messageView.setText(messageId);
            messageView.setVisibility(View.VISIBLE);
            buttonContainer.setBackgroundColor(Color.parseColor("#244b7a"));
            purchaseButton.setVisibility(View.INVISIBLE);
        } else
            purchaseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.v("PurchaseActivity", "onIabSetupFinished");

        // A failed setup ends the chain here, and the inventory is never queried.
        if (!result.isSuccess()) {
            updateView(R.string.purchaseFatal);
            return;
        }
        billingHelper.queryInventory(sku);
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result,
                                         Inventory inventory) {
        Log.v("PurchaseActivity", "onQueryInventoryFinished");
        progressBar.setVisibility(View.GONE);
        if (result.isSuccess()) {
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            Log.v("PurchaseActivity", "skuDetails: " + skuDetails);
            // A null result keeps any earlier details instead of clearing them.
            if (skuDetails != null)
                this.skuDetails = skuDetails;
            // Shows the product with the buy button, unless the app is already ad-free.
            updateView(0);
        } else
            updateView(R.string.purchaseFatal);
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isSuccess()) {
            // updateView hides the button whenever it shows a message, so after success the
            // purchase is not offered again.
            updateView(R.string.purchaseDone);
            Bundle params = new Bundle();
            params.putString("content_type", "purchase");
            params.putString("item_id", purchase.getSku());
            if (skuDetails != null) {
                params.putString("currency", skuDetails.getPriceCurrencyCode());
                // The price comes in micro-units, so 1990000 becomes 1.99.
                params.putString("price",
                        String.valueOf((double) skuDetails.getPriceAmountMicros() / 1000000.0));
            }
            app.getAnalytics().logEvent("ecommerce_purchase", params);
        } else {
            // updateView hides the button for any message, so it is shown again here to allow
            // another attempt.
            updateView(R.string.purchaseError);
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("PurchaseActivity", "onActivityResult");
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Hides the product and shows the spinner while the store flow runs; updateView in
        // onPurchaseFinished brings the container back.
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        billingHelper.launchPurchaseFlow(sku, itemType, this);
        // Uses the same event name as a completed purchase; the two are told apart by
        // content_type, "checkout" here versus "purchase". This event is logged at click time,
        // before the flow has any result.
        Bundle params = new Bundle();
        params.putString("content_type", "checkout");
        params.putString("item_id", sku);
        if (skuDetails != null) {
            params.putString("currency", skuDetails.getPriceCurrencyCode());
            params.putString("price",
                    String.valueOf((double) skuDetails.getPriceAmountMicros() / 1E6));
        }
        app.getAnalytics().logEvent("ecommerce_purchase", params);
        if (this.skuDetails != null)
            Log.v("PurchaseActivity", "onClick: " + skuDetails.getSku() + "; " +
                    skuDetails.getPrice() + "; " +
                    skuDetails.getPriceAmountMicros() + "; " +
                    (double)skuDetails.getPriceAmountMicros()/1E6 + "; " +
                    skuDetails.getPriceCurrencyCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null)
                supportActionBar.setElevation(0);
        }

        progressBar = (ProgressBar)findViewById(R.id.progress);
        container = (LinearLayout)findViewById(R.id.container);
        titleView = (TextView)findViewById(R.id.title);
        descriptionView = (TextView)findViewById(R.id.description);
        messageView = (TextView)findViewById(R.id.message);
        buttonContainer = (FrameLayout)findViewById(R.id.buttonContainer);
        purchaseButton = (Button)findViewById(R.id.button);
        purchaseButton.setOnClickListener(this);
        app = (Application)getApplication();
        billingHelper = new BillingHelper(this, this);
        sku = app.getStringConfigDefault("PRODUCT_NOAD_SKU");
        // The item type comes from the SKU text: ".inapp." is checked first, then ".subs.". Any
        // other SKU leaves itemType null, so the screen shows the fatal message and setup never
        // starts.
        if (sku.contains(".inapp."))
            itemType = "inapp";
        else if (sku.contains(".subs."))
            itemType = "subs";

        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(itemType))
            updateView(R.string.purchaseFatal);
        else
            billingHelper.startSetup(this);
    }

    @Override
    protected void onDestroy() {
        Log.v("PurchaseActivity", "onDestroy");
        // Releases the billing helper when the screen goes away.
        billingHelper.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so the helper listens only while the screen is in
        // front.
        billingHelper.unregister();
    }

    @Override
    protected void onResume() {
        Log.v("PurchaseActivity", "onResume");
        super.onResume();
        billingHelper.register();
    }
}
