/*
 * Robolectric tests of in-app billing on the menu, Complete and BillingActivity screens, and of
 * BillingHelper on its own, run against the store returned by Host.setUp(). Purchases are signed
 * with an RSA key pair that testHelper makes once for the class, so only helpers from testHelper
 * accept them. launch and flow capture the store's purchase screen, and receiveResult with paid or
 * a cancel answers it. idle runs work posted to the main looper, where setup, inventory and
 * consume listeners run; purchase results are handled at once.
 */
package com.velreren.marbles2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.velreren.marbles2.util.BillingHelper;
import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.PrefsUtils;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;
import com.velreren.marbles2.util.PurchaseInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

/** In-app billing: the menu's purchases (jobs 2, 11), Complete's level 3 purchase, BillingActivity (job 12). */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Static, so one 1024-bit key pair serves every test and every sign call.
     */
    private static KeyPair keys;
    private final Application app = RuntimeEnvironment.getApplication();
    private BillingResult lastResult;
    private Purchase lastPurchase;
    private PurchaseInventory lastInventory;

    @Test
    public void menuSetsBillingUpAndRequeriesOnPurchasesUpdated() throws Exception {
        StoreStandIn store = Host.setUp();
        MenuActivity menu = startMenu();
        // The screen's first log line under the tag Tracker is expected to begin with "Menu ".
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith("Menu "));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, menu.findViewById(R.id.screen_wait).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.removeAdBtn).getVisibility());
        assertFalse(PrefsUtils.isAdsDisabled(app) || PrefsUtils.is6x6Bought(app) || PrefsUtils.isLevel3Bought(app));

        // bought elsewhere: the store announces it and the registered receiver re-reads the inventory
        menu.billingHelper = testHelper();
        for (String sku : new String[] {"marbles_no_ads", "marbles_level6x6", "marbles_game1_level3"}) {
            store.addPurchase(json(sku), sign(json(sku)));
        }
        // Only the broadcast triggers the new query; idle then runs the posted inventory listener
        // that saves the three purchases.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(PrefsUtils.isAdsDisabled(app) && PrefsUtils.is6x6Bought(app) && PrefsUtils.isLevel3Bought(app));
        assertEquals(View.GONE, menu.findViewById(R.id.removeAdBtn).getVisibility());
    }

    @Test
    public void menuPurchaseFlowsEndUnpaidWhenCancelled() {
        Host.setUp();
        MenuActivity menu = startMenu();
        int[] buttons = {R.id.play6x6, R.id.removeAdBtn};
        String[] skus = {"marbles_level6x6", "marbles_no_ads"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent flow = flow(menu);
            assertEquals(skus[i], flow.getStringExtra("sku"));
            assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_wait).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.screen_main).getVisibility());

            // Cancelling sends null data; the screen has to come back with no dialog and nothing
            // saved.
            shadowOf(menu).receiveResult(flow, Activity.RESULT_CANCELED, null);
            idle();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.screen_wait).getVisibility());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(PrefsUtils.isAdsDisabled(app) || PrefsUtils.is6x6Bought(app));
    }

    @Test
    public void menuWithoutTheStoreReportsTheSetupProblemAndKeepsSavedPurchases() {
        // Saved before start and with no Host.setUp(), so setup fails but the saved purchases
        // still hide the ads button and open the 6x6 game directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_6x6_bought), true)
                .putBoolean(app.getString(R.string.pref_ads_disabled), true).commit();
        MenuActivity menu = startMenu();
        assertTrue(alertMessage().startsWith("Error: Problem setting up in-app billing"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.removeAdBtn).getVisibility());
        menu.findViewById(R.id.play6x6).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameTwo6x6.class.getName(), game.getComponent().getClassName());
        assertEquals(R.layout.gametwolevel2, game.getIntExtra("level_layout", 0));
    }

    @Test
    public void menuSavesEachVerifiedPurchaseAndReportsOtherFailures() throws Exception {
        Host.setUp();
        MenuActivity menu = startMenu();
        menu.billingHelper = testHelper();
        String[] skus = {"marbles_no_ads", "marbles_level6x6", "marbles_game1_level3"};
        String[] alerts = {"You bought no ads!", "You bought level 6x6, 7 colors!", "You bought level 3 in game 1"};
        for (int i = 0; i < skus.length; i++) {
            Intent flow;
            if (i < 2) { // level 3 has no menu button: its flow is launched as Complete does, with this listener
                menu.findViewById(i == 0 ? R.id.removeAdBtn : R.id.play6x6).performClick();
                flow = flow(menu);
            } else {
                // Started with the menu's own listener, the way Complete would start the level 3
                // flow.
                flow = launch(menu, menu.billingHelper, skus[i], menu.purchaseListener);
            }
            shadowOf(menu).receiveResult(flow, Activity.RESULT_OK, paid(json(skus[i]), sign(json(skus[i]))));
            idle();
            assertEquals(alerts[i], alertMessage());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.removeAdBtn).getVisibility());
        assertTrue(PrefsUtils.isAdsDisabled(app) && PrefsUtils.is6x6Bought(app) && PrefsUtils.isLevel3Bought(app));

        Intent flow = launch(menu, menu.billingHelper, "marbles_no_ads", menu.purchaseListener);
        // RESULT_OK with store code 6 and no data fails before verification, and the menu shows
        // its error alert.
        shadowOf(menu).receiveResult(flow, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        idle();
        assertTrue(alertMessage().startsWith("Error: Error purchasing"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main).getVisibility());
    }

    @Test
    public void helperRunsOneAsyncOperationAndEndsThePurchaseFlowByItsRequestCode() throws Exception {
        Host.setUp();
        Activity activity = startMenu();
        BillingHelper helper = testHelper();
        // Holds the single async slot until the result for request code 10001 arrives.
        launch(activity, helper, "marbles_no_ads", this::onPurchase);
        try {
            helper.queryInventoryAsync(this::onInventory);
            fail("a second async operation started during the purchase flow");
        } catch (IllegalStateException expected) {
        }
        // A different request code is not handled and leaves the flow pending.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_CANCELED, null));

        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        // USER_CANCELLED is -1005, so the message ends in "(response: -1005:User cancelled)".
        assertEquals("User canceled. (response: -1005:User cancelled)", lastResult.getMessage());
        assertTrue(lastResult.isFailure());
        assertNull(lastPurchase);

        launch(activity, helper, "marbles_no_ads", this::onPurchase);
        // Frees the slot of an unanswered flow so that the query can start.
        helper.flagEndAsync();
        helper.queryInventoryAsync(this::onInventory);
        idle();
        assertTrue(lastInventory != null && lastResult.isSuccess());
    }

    @Test
    public void helperAcceptsOnlyPurchasesSignedWithItsKey() throws Exception {
        StoreStandIn store = Host.setUp();
        Activity activity = startMenu();
        BillingHelper helper = testHelper();
        String data = json("marbles_no_ads");
        launch(activity, helper, "marbles_no_ads", this::onPurchase);
        helper.handleActivityResult(10001, Activity.RESULT_OK, paid(data, sign(data)));
        assertTrue(lastResult.isSuccess());
        assertEquals("marbles_no_ads", lastPurchase.getSku());

        launch(activity, helper, "marbles_no_ads", this::onPurchase);
        // Replacing the sku changes the signed bytes, so the old signature no longer matches and
        // the purchase is refused.
        helper.handleActivityResult(10001, Activity.RESULT_OK, paid(data.replace("no_ads", "level6x6"), sign(data)));
        assertTrue(lastResult.isFailure());
        assertNull(lastPurchase);

        // A signature not made with the test key, so this entry is dropped from the inventory
        // while the signed one is kept.
        store.addPurchase(data, Base64.getEncoder().encodeToString(new byte[128]));
        store.addPurchase(json("marbles_level6x6"), sign(json("marbles_level6x6")));
        helper.queryInventoryAsync(this::onInventory);
        idle();
        assertTrue(lastResult.isSuccess() && lastInventory.hasPurchase("marbles_level6x6"));
        assertFalse(lastInventory.hasPurchase("marbles_no_ads"));
    }

    @Test
    public void completeOkBuysLevel3AndOpensGame3sAfterTheVerifiedPurchase() throws Exception {
        Host.setUp();
        Complete complete = startComplete();
        complete.billingHelper = testHelper();
        okButton(complete).performClick();
        Intent flow = flow(complete);
        assertEquals("marbles_game1_level3", flow.getStringExtra("sku"));

        String data = json("marbles_game1_level3");
        // No idle is needed: the result is handled at once, so the level is saved before the alert
        // is checked.
        shadowOf(complete).receiveResult(flow, Activity.RESULT_OK, paid(data, sign(data)));
        assertTrue(PrefsUtils.isLevel3Bought(app));
        assertEquals("You bought level 3!", alertMessage());
        // Game starts 3000 ms after the purchase and not at 2999 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(complete).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Game.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }

    @Test
    public void completeOkWithLevel3BoughtOpensGame() {
        Host.setUp();
        // Already bought, so OK opens Game at once with no purchase flow.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_level3_bought), true).commit();
        Complete complete = startComplete();
        okButton(complete).performClick();
        assertEquals(Game.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }

    @Test
    public void billingActivityShowsTitleBuysItsSkuAndCloses() throws Exception {
        Host.setUp();
        BillingActivity later = startBilling("adsdisable");
        assertEquals("Remove the ads", ((TextView) later.findViewById(R.id.titleTextView)).getText().toString());
        later.findViewById(R.id.laterBtn).performClick();
        assertTrue(later.isFinishing());

        BillingActivity cancelled = startBilling("adsdisable");
        cancelled.findViewById(R.id.buyBtn).performClick();
        Intent flow = flow(cancelled);
        assertEquals("adsdisable", flow.getStringExtra("sku"));
        // A cancelled purchase closes BillingActivity as well.
        shadowOf(cancelled).receiveResult(flow, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        BillingActivity bought = startBilling("adsdisable");
        // Replaced so the signed purchase verifies and the activity finishes with RESULT_OK.
        bought.helper = testHelper();
        bought.findViewById(R.id.buyBtn).performClick();
        flow = flow(bought);
        shadowOf(bought).receiveResult(flow, Activity.RESULT_OK, paid(json("adsdisable"), sign(json("adsdisable"))));
        assertEquals(Activity.RESULT_OK, shadowOf(bought).getResultCode());
        assertTrue(bought.isFinishing());
    }

    @Test
    public void billingActivityConsumesAHeldTestPurchase() throws Exception {
        StoreStandIn store = Host.setUp();
        BillingActivity activity = startBilling("android.test.purchased");
        assertFalse(activity.isFinishing());
        String data = json("android.test.purchased");
        store.addPurchase(data, sign(data));
        activity.helper = testHelper();
        // Setup followed by inventory and consume; idle runs the posted listeners, after which the
        // store holds no purchase and the activity is finishing.
        activity.helper.startSetup(new SetupInventoryListener(activity, new ConsumeTestPurchaseListener(activity)));
        idle();
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(activity.isFinishing());
    }

    // ---- steps

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class))
                .setup().get();
        idle();
        return menu;
    }

    private Complete startComplete() {
        Intent intent = new Intent(app, Complete.class).putExtra("game", "yes").putExtra("level", 2);
        Complete complete = Robolectric.buildActivity(Complete.class, intent).setup().get();
        idle();
        return complete;
    }

    private BillingActivity startBilling(String sku) {
        Intent intent = new Intent(app, BillingActivity.class).putExtra("sku", sku).putExtra("title", "Remove the ads");
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View okButton(Activity activity) {
        // Takes the first Button directly inside the content view's root layout as the OK button.
        ViewGroup root = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no OK button");
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** A helper verifying with the test's key, set up with the store. */
    private BillingHelper testHelper() throws Exception {
        // The key pair is made on the first call only and shared afterwards.
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // The public key goes as Base64 X.509 bytes, the form verify decodes.
        BillingHelper helper = new BillingHelper(app, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        helper.startSetup(result -> assertTrue(result.isSuccess()));
        // Runs the bind callback so the setup assertion is checked before the helper is used.
        idle();
        return helper;
    }

    private static Intent launch(Activity activity, BillingHelper helper, String sku,
            PurchaseFinishedListener listener) {
        // Request code 10001 is the one the tests later pass to handleActivityResult.
        helper.launchPurchaseFlow(activity, sku, 10001, listener, "");
        return flow(activity);
    }

    /** The store's purchase screen that the activity started for result. */
    private static Intent flow(Activity activity) {
        // Takes the same start off the plain started-activity queue, so later
        // getNextStartedActivity checks see only newer starts.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String json(String sku) {
        // For example json("marbles_no_ads") has productId marbles_no_ads, token
        // token-marbles_no_ads and an empty payload.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\"}";
    }

    private static String sign(String data) throws Exception {
        // SHA1withRSA over the same default-charset bytes that verify hashes.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static Intent paid(String data, String signature) {
        // Response 0 with data and signature, the extras handleActivityResult reads for a paid
        // purchase.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private void onPurchase(BillingResult result, Purchase purchase) {
        lastResult = result;
        lastPurchase = purchase;
    }

    private void onInventory(BillingResult result, PurchaseInventory inventory) {
        lastResult = result;
        lastInventory = inventory;
    }
}
