/*
 * Wraps the store's in-app billing service behind callbacks. startSetup binds the service and
 * reports whether billing is supported; queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * then call it through the shared service field, which stays null until the connection arrives and
 * again after a disconnect or dispose. A purchase flow keeps its request code and listener in
 * fields, so handleActivityResult, fed by the activity's result callback, can finish that flow
 * once. Every purchase the store returns, owned or just bought, must pass verify against the
 * public key before a Purchase is built from its JSON.
 */
package com.raltatra.engine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.raltatra.engine.Logger;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through the device's store (Google Play's billing service, API version 3).
 * Purchases are trusted only when their signature verifies with the app's public key. Listeners
 * are called on the main thread.
 */
public class BillingHelper
{
    /**
     * Codes 0, 1 and 3 are ones the store returns in RESPONSE_CODE. The negative codes are
     * produced only in this class, when a call throws, a reply is malformed or verification fails.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_REMOTE_EXCEPTION = -1001;
    static final int RESULT_BAD_RESPONSE = -1002;
    static final int RESULT_VERIFICATION_FAILED = -1003;
    static final int RESULT_SEND_INTENT_FAILED = -1004;

    /**
     * Passed to every service call. Setup checks support for exactly this version and for the
     * inapp type, the only item type the class uses.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener
    {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener
    {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Unlike the other listeners, this one takes the purchase first and the result second.
     */
    public interface ConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper whatever thread creates the helper, which is what puts the
     * inventory and consume callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. Any call made while it is
     * null throws NullPointerException instead of producing a BillingResult, so callers must wait
     * for a successful setup.
     */
    private IInAppBillingService service = null;
    private ServiceConnection connection = null;
    /**
     * Request code and listener of the one purchase in flight. A second launch overwrites both, so
     * handleActivityResult can finish only the latest flow.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener = null;

    public BillingHelper(Context context, String base64PublicKey)
    {
        // The application context keeps the service binding and the package lookups from depending
        // on any one activity's lifetime.
        this.context = context.getApplicationContext();
        // Kept base64-encoded; verify decodes it on every call, so a malformed key shows up only
        // as failed verification.
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        debugLogging = enable;
    }

    private void logDebug(String message)
    {
        if (debugLogging)
            Logger.logDebug("BillingHelper", message);
    }

    /**
     * Binds the store's billing service. Without a store on the device, setup fails at once with
     * billing unavailable.
     */
    public void startSetup(final SetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package makes this an explicit service intent, which bindService requires
        // on newer Android versions.
        serviceIntent.setPackage("com.android.vending");
        // An empty result means no service answers the bind action. The listener is then called
        // synchronously, before startSetup returns, and no connection is kept.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
        {
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try
                {
                    // Any nonzero store code, for example 3, is passed through unchanged as the
                    // response, together with the generic unsupported message.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                }
                catch (RemoteException e)
                {
                    response = RESULT_REMOTE_EXCEPTION;
                }
                listener.onSetupFinished(new BillingResult(response, response == RESULT_OK
                        ? "Setup successful." : "In-app billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Only the service is cleared. connection stays set so dispose can still unbind,
                // and calls fail on the null service until the system reconnects.
                service = null;
            }
        };
        // Binding is asynchronous: the listener runs later from onServiceConnected, on the main
        // thread.
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the store for the owned in-app purchases. Those whose signature does not verify are
     * left out, and the result then reports the verification failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        // The query runs inside the posted task on the main thread, not on a worker. It is only
        // deferred to a later turn of the main looper, and the caller returns at once.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A new Inventory is passed to the listener even on failure, holding whatever
                // verified purchases were added before the error.
                Inventory inventory = new Inventory();
                listener.onQueryInventoryFinished(queryPurchases(inventory), inventory);
            }
        });
    }

    private BillingResult queryPurchases(Inventory inventory)
    {
        logDebug("Querying owned items.");
        // A bad signature does not stop the walk. The flag changes only the final code, so
        // verified purchases on every page still reach the inventory.
        boolean verificationFailed = false;
        // Null asks for the first page, and a null or empty token ends the loop. Two pages, for
        // example: call with null and get token t, call with t and get no token, then stop.
        String continuationToken = null;
        try
        {
            do
            {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = getResponseCode(owned);
                if (response != RESULT_OK)
                    return new BillingResult(response, "Error refreshing inventory (querying owned items).");
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are read in parallel, so entry i of the signatures must belong to
                // entry i of the data.
                for (int i = 0; i < dataList.size(); i++)
                {
                    if (verify(dataList.get(i), signatureList.get(i)))
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i)));
                    else
                        verificationFailed = true;
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            }
            while (continuationToken != null && !continuationToken.isEmpty());
        }
        catch (RemoteException e)
        {
            return new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
        catch (JSONException e)
        {
            return new BillingResult(RESULT_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // Verification failure is reported only after every page has been read, and only when no
        // call or parse failed first.
        if (verificationFailed)
            return new BillingResult(RESULT_VERIFICATION_FAILED, "Error refreshing inventory (purchase signature verification failed).");
        return new BillingResult(RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the store for a buy intent and starts it for result. The result comes back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData)
    {
        logDebug("Constructing buy intent for " + sku);
        try
        {
            // extraData is sent to the store with the buy request; the reply's code decides
            // whether a buy intent is present.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESULT_OK)
            {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both fields are stored before the intent starts, because the result can arrive after
            // this method returns. A send failure clears the listener again.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The empty fill-in Intent and zero flags change nothing in the store's intent. The
            // outcome comes back through the activity's onActivityResult with requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
        catch (RemoteException e)
        {
            listener.onPurchaseFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns true when the result is that of the pending purchase request; its listener then
     * gets the verified purchase, or the failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A matching code with no pending listener is not claimed either, so a second result, or
        // one arriving after dispose, is left to the caller's own handling.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so each flow is answered once and a listener that starts a
        // new purchase does not have it wiped afterward.
        purchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // With no result Intent, the code defaults to OK, and the missing purchase data is then
        // reported as a bad response.
        int response = data == null ? RESULT_OK : getResponseCode(data.getExtras());
        // The checks run in order and the first match wins. RESULT_CANCELED with RESPONSE_CODE 0,
        // for example, still reports user canceled (1).
        if (resultCode == Activity.RESULT_CANCELED)
            listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "User canceled."), null);
        else if (response != RESULT_OK)
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        else if (purchaseData == null || signature == null)
            listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
        else if (!verify(purchaseData, signature))
            listener.onPurchaseFinished(new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed."), null);
        else
        {
            try
            {
                // Parsing comes after verification, so only signed data is ever parsed. A verified
                // payload without productId still ends as a bad response.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                logDebug("Purchase signature successfully verified.");
                listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
            }
            catch (JSONException e)
            {
                listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
    {
        logDebug("Consuming " + purchase.getSku());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int response;
                try
                {
                    // The purchase's token, not its SKU, tells the store what to consume.
                    response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                }
                catch (RemoteException e)
                {
                    response = RESULT_REMOTE_EXCEPTION;
                }
                listener.onConsumeFinished(purchase, new BillingResult(response, (response == RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
            }
        });
    }

    public void dispose()
    {
        logDebug("Disposing.");
        // unbindService throws for a connection that was never bound, so a helper whose setup
        // stopped early skips it. Nulling the fields afterward makes a second dispose a no-op.
        if (connection != null)
            context.unbindService(connection);
        connection = null;
        service = null;
        // With the listener cleared, a late purchase result makes handleActivityResult return
        // false.
        purchaseListener = null;
    }

    /** The store sends the response code as an Integer or a Long; none means OK. */
    private static int getResponseCode(Bundle bundle)
    {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // Casting through Number accepts both forms; any other type throws ClassCastException. A
        // null bundle, as from an Intent with no extras, also counts as OK.
        return code == null ? RESULT_OK : ((Number) code).intValue();
    }

    /** Checks the store's signature (SHA1withRSA, base64) of the purchase data with the public key. */
    private boolean verify(String signedData, String signature)
    {
        try
        {
            // The key is decoded and the RSA public key rebuilt on every call; nothing is cached
            // between verifications.
            byte[] key = Base64.decode(publicKey, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            // getBytes uses the platform default charset, and the result verifies only if those
            // bytes match the bytes the store signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // Any failure is logged and treated as unverified instead of thrown: a null or
            // non-base64 signature, an unreadable key or a missing algorithm.
            Logger.logError("BillingHelper", "Purchase signature verification failed: " + e);
            return false;
        }
    }
}
