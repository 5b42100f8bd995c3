/*
 * Drives purchases through engine command 3 and the activity's result, against the store binder
 * from GameTestBase, which owns the purchases the test adds. Purchase data is signed with an RSA
 * pair made in the test. useTestKey swaps in a BillingHelper built from that pair's public key, so
 * the same signatures verify; a test that skips the swap sees every signature fail. Outcomes are
 * read from the IAB log and the engine log.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.raltatra.engine.GameUtils;
import com.raltatra.engine.util.BillingHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * Engine command 3 (buy) and the restore of owned products. A good purchase needs a key of the
 * test's own: the game's key is a placeholder that verifies nothing.
 */
public class BillingTest extends GameTestBase
{
    private static final String HINT_POINT = "raltatra_trollface_3_hintpoint";
    private static final String REMOVE_ADS = "raltatra_trollface_removeads";
    /**
     * Made on the first sign call and shared by the whole class. useTestKey reads it, so a test
     * must sign something before it swaps keys.
     */
    private static KeyPair testKeys;

    private static String purchaseData(String sku)
    {
        // The token is derived from the SKU: SKU x gets token-x. The developer payload is empty.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\"}";
    }

    private static String sign(String data) throws Exception
    {
        if (testKeys == null)
            testKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Same algorithm and same byte conversion as BillingHelper.verify, so the verifier checks
        // identical bytes.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(testKeys.getPrivate());
        signer.update(data.getBytes());
        // Standard base64 without line breaks, which the helper's DEFAULT decoder reads.
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** The store owns the purchase, signed with the test's key. */
    private String addOwned(String sku) throws Exception
    {
        String signature = sign(purchaseData(sku));
        // The signature is returned so a test can put the same one into a purchase result.
        store.addOwned(purchaseData(sku), signature);
        return signature;
    }

    /** The game's billing, set up with the test's key instead of the game's. */
    private void useTestKey()
    {
        // Replaces the helper the game made at start. Idling the looper delivers
        // onServiceConnected, so setup has finished when this method returns.
        game.billingHelper = new BillingHelper(game, Base64.getEncoder().encodeToString(testKeys.getPublic().getEncoded()));
        game.billingHelper.startSetup(result -> assertTrue(result.isSuccess()));
        ShadowLooper.idleMainLooper();
    }

    /** Buys the product, with the store's purchase screen ending as given. */
    private void buy(String sku, int resultCode, Intent result)
    {
        // The PendingIntent lets the store answer the buy request, so the flow reaches
        // startIntentSenderForResult, which the next assertion checks.
        store.letBuyThrough(PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        GameUtils.handleSystemCmd(3, sku);
        // The game starts the flow with request code 101, and the outcome is fed back under that
        // code.
        assertEquals(101, shadowOf(game).getLastIntentSenderRequest().requestCode);
        shadowOf(game).callOnActivityResult(101, resultCode, result);
        // Runs work posted after the result, such as the consume.
        ShadowLooper.idleMainLooper();
    }

    private static Intent purchaseResult(String sku, String signature)
    {
        // RESPONSE_CODE is put as an Integer; getResponseCode reads it through Number.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(sku))
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static boolean loggedError(String start)
    {
        // Matches by prefix, so a test can name an error without the end of its message.
        return logged("IAB").stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    public void goodPurchaseReachesTheEngineAndTheHintPointIsConsumed() throws Exception
    {
        startGame(true);
        String signature = addOwned(HINT_POINT);
        useTestKey();
        buy(HINT_POINT, Activity.RESULT_OK, purchaseResult(HINT_POINT, signature));
        // Waits for the engine callback; the consume's log line is already there, since buy idled
        // the looper.
        assertEngineHeard("callOnBuyProductSucceed " + HINT_POINT);
        assertTrue(logged("IAB").contains("Consume success"));
    }

    @Test
    public void declinedPurchaseIsLogged() throws Exception
    {
        startGame(true);
        ShadowLooper.idleMainLooper();
        // Without a PendingIntent from the store, the buy request is refused with response 1,
        // which the log line shows in BillingResult's form.
        GameUtils.handleSystemCmd(3, HINT_POINT);
        assertTrue(loggedError("Error purchasing: Unable to buy item (response: 1)"));
        assertTrue(engineCalls().stream().noneMatch(call -> call.startsWith("callOnBuyProductSucceed")));
    }

    @Test
    public void ownedProductsAreReplayedFiveSecondsAfterSetup() throws Exception
    {
        startGame(true);
        addOwned(HINT_POINT);
        addOwned(REMOVE_ADS);
        useTestKey();
        // Five seconds after setup, the game's inventory query passes each verified owned product
        // to the engine.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEngineHeard("callOnBuyProductSucceed " + HINT_POINT);
        assertEngineHeard("callOnBuyProductSucceed " + REMOVE_ADS);
        // Both products reach the engine, but exactly one consume success is expected, so only one
        // of the two is consumed.
        assertEquals(1, logged("IAB").stream().filter("Consume success"::equals).count());
    }

    @Test
    public void gamesOwnKeyVerifiesNoPurchase() throws Exception
    {
        startGame(true);
        String signature = addOwned(HINT_POINT);
        // With the game's own key, the owned purchase fails verification and the query reports it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(loggedError("Error query inventory: Error refreshing inventory (purchase signature verification failed)."));

        // No key swap is needed here, since the game's helper is already set up; only verification
        // fails.
        buy(HINT_POINT, Activity.RESULT_OK, purchaseResult(HINT_POINT, signature));
        assertTrue(loggedError("Error purchasing: Signature verification failed."));
        assertTrue(engineCalls().stream().noneMatch(call -> call.startsWith("callOnBuyProductSucceed")));
    }

    @Test
    public void cancelledRefusedAndEmptyPurchaseResultsFail() throws Exception
    {
        startGame(true);
        String signature = addOwned(HINT_POINT);
        useTestKey();
        buy(HINT_POINT, Activity.RESULT_CANCELED, purchaseResult(HINT_POINT, signature));
        assertTrue(loggedError("Error purchasing: User canceled."));
        // putExtra replaces the earlier RESPONSE_CODE 0 with 7, so a result of RESULT_OK still
        // fails the response check.
        buy(HINT_POINT, Activity.RESULT_OK, purchaseResult(HINT_POINT, signature).putExtra("RESPONSE_CODE", 7));
        assertTrue(loggedError("Error purchasing: Problem purchasing item. (response: 7)"));
        // A null Intent reads as response OK with no data, which lands on the null-data branch.
        buy(HINT_POINT, Activity.RESULT_OK, null);
        assertTrue(loggedError("Error purchasing: IAB returned null purchaseData or dataSignature"));
        assertFalse(logged("IAB").contains("Purchase successful."));
    }

    @Test
    public void setupWithoutAStoreReportsBillingUnavailable() throws Exception
    {
        // Without a store, queryIntentServices finds nothing and setup fails synchronously during
        // start, so the log line is already there.
        startGame(false);
        assertTrue(logged("IAB").contains("Problem setting up In-app Billing"));
    }
}
