package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the device's store (a host program, not rebuilt). It answers unpaid: it supports
 * in-app purchases, owns nothing and declines every buy as cancelled by the user. Only a test's
 * own call gives it an owned purchase or lets a buy through.
 */
public class StandInStore extends IInAppBillingService.Stub
{
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> ownedData = new ArrayList<String>();
    private final ArrayList<String> ownedSignatures = new ArrayList<String>();
    private PendingIntent buyIntent = null;

    /** A test's call: the store owns this purchase (the store's purchase data and its signature). */
    public void addOwned(String purchaseData, String signature)
    {
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** A test's call: buys go through this intent, the store's purchase screen. */
    public void letBuyThrough(PendingIntent purchaseScreen)
    {
        buyIntent = purchaseScreen;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle bundle = new Bundle();
        // Here a decline comes straight from getBuyIntent as code 1, while the store returns a buy
        // intent and reports a cancel in the purchase screen's result.
        bundle.putInt("RESPONSE_CODE", buyIntent == null ? RESULT_USER_CANCELED : RESULT_OK);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        // The continuation token is ignored and no INAPP_PURCHASE_ITEM_LIST is given, though the
        // store's getPurchases uses both.
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        for (int i = 0; i < ownedData.size(); i++)
        {
            if (purchaseToken.equals(field(ownedData.get(i), "purchaseToken")))
            {
                ownedData.remove(i);
                ownedSignatures.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String purchaseData, String name)
    {
        try
        {
            return new JSONObject(purchaseData).optString(name);
        }
        catch (JSONException e)
        {
            return "";
        }
    }
}
