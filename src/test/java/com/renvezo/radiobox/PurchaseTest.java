/*
 * Follows the ad-free purchase from the home screen's menu to PurchaseActivity, with an
 * InAppBillingStore bound as the billing service. store() registers the store for the bind intent
 * before any activity starts. purchaseScreen opens the home screen, clicks the menu item and
 * builds the purchase screen from the started intent. buy presses the button and feeds the store's
 * completed purchase back through onActivityResult. Tests then check the screen's texts and the
 * application's no-ad flag, both right away and after a later home screen's inventory query.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;
import com.onlineradiobox.app.R;
import com.renvezo.radiobox.server.DirectoryServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

/** The ad-free purchase from the home screen's "Remove ads", through the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Application app = TestEnv.app();
    private DirectoryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.playbackService();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    /** The store the app binds, selling the config's product; it owns nothing until a test completes a purchase. */
    private static InAppBillingStore store() throws Exception {
        // price_amount_micros is in millionths, so 1990000 matches the $1.99 price string. The
        // screen shows the title without its parenthesised part, as the No ads check below
        // expects.
        InAppBillingStore store = new InAppBillingStore(TestEnv.app(), new JSONObject()
                .put("productId", "radiobox.noad.inapp.1").put("type", "inapp").put("title", "No ads (Radio)")
                .put("description", "Radio without ads").put("price", "$1.99")
                .put("price_amount_micros", 1990000L).put("price_currency_code", "USD"));
        // From here on, a bind with this action and package connects to this store. The last test
        // skips this call, and the purchase screen then reports billing as unavailable.
        shadowOf(TestEnv.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(InAppBillingStore.ACTION_BIND)
                .setPackage(InAppBillingStore.PACKAGE), new ComponentName(InAppBillingStore.PACKAGE, "Store"), store);
        return store;
    }

    /** The home screen's "Remove ads" menu item opens the purchase screen; its store queries are answered. */
    private static PurchaseActivity purchaseScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.runWork();
        settle();
        // The menu item is visible while no ad-free purchase is owned.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.actionPurchase).isVisible());
        shadowOf(main).clickMenuItem(R.id.actionPurchase);
        // Built from the intent the menu click started, as the system would start it.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return purchase;
    }

    /** The inventory query runs on its own thread and answers on the main looper. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 10 ms give the inventory thread about 200 ms to post its answer to the
        // main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            TestEnv.idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Buys the product on the purchase screen: the store's buy screen answers with the test's own purchase. */
    private static void buy(PurchaseActivity purchase, InAppBillingStore store) {
        purchase.findViewById(R.id.button).performClick();
        // The request code of the last IntentSender start; the result is delivered under the same
        // code so the screen matches it with its request.
        assertEquals(10001, shadowOf(purchase).getLastIntentSenderRequest().requestCode); // the store's buy screen
        // Robolectric runs no buy screen, so the result, with the store's completed purchase as
        // its data, is handed to the activity directly.
        purchase.onActivityResult(10001, Activity.RESULT_OK, store.completePurchase());
    }

    /** The store signs for the app's key only; the stand-in's purchases are unsigned, so the check refuses them. */
    @Test
    public void removeAdsShowsTheProductAndAnUnsignedPurchaseIsRefused() throws Exception {
        InAppBillingStore store = store();
        PurchaseActivity purchase = purchaseScreen();
        assertEquals("No ads", text(purchase, R.id.title));
        assertEquals("Radio without ads", text(purchase, R.id.description));
        // The button's label is the purchasePrice string with the store's price filled in.
        assertEquals(purchase.getString(R.string.purchasePrice, "$1.99"), text(purchase, R.id.button));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.button).getVisibility());
        assertFalse(app.isNoAd()); // the store's default answer: nothing owned

        // The purchase comes back unsigned, so the check fails: the flag stays off and the screen
        // shows the purchase error.
        buy(purchase, store);
        assertFalse(app.isNoAd());
        assertEquals(purchase.getString(R.string.purchaseError), text(purchase, R.id.message));

        // A new home screen queries the inventory again. The refused purchase still does not
        // count, so the Remove ads item stays visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // a later inventory query
        settle();
        assertFalse(app.isNoAd());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.actionPurchase).isVisible());
    }

    @Test
    public void cancelledPurchaseOrOneSignedByAnotherKeyKeepsAds() throws Exception {
        InAppBillingStore store = store();
        PurchaseActivity purchase = purchaseScreen();
        purchase.findViewById(R.id.button).performClick();
        // A cancelled result carries no data; the screen shows the error and keeps the button so
        // the user can try again.
        purchase.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals(purchase.getString(R.string.purchaseError), text(purchase, R.id.message));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.button).getVisibility());
        assertFalse(app.isNoAd());

        // A freshly generated RSA key differs from the app's key, so purchases signed with it fail
        // the check.
        store.signWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate()); // not the app's key
        buy(purchase, store); // the button buys again
        assertFalse(app.isNoAd());
        assertEquals(purchase.getString(R.string.purchaseError), text(purchase, R.id.message));
        Robolectric.buildActivity(MainActivity.class).setup(); // a later inventory query
        settle();
        assertFalse(app.isNoAd());
    }

    @Test
    public void withoutAStoreBillingIsUnavailableAndAdsStay() throws Exception {
        PurchaseActivity purchase = purchaseScreen();
        assertEquals(purchase.getString(R.string.purchaseFatal), text(purchase, R.id.message));
        // Without a store bound, billing is unavailable: the screen shows the fatal message and
        // hides the buy button.
        assertEquals(View.INVISIBLE, purchase.findViewById(R.id.button).getVisibility());
        assertFalse(app.isNoAd());
    }
}
