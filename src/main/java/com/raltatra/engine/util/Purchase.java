/*
 * Parses one purchase's JSON from the store into its SKU and token, and keeps the raw text for
 * toString. BillingHelper builds one only after the text's signature has verified.
 */
package com.raltatra.engine.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its purchase data (JSON) and the data's signature.
 */
public class Purchase
{
    private final String itemType;
    private final String sku;
    private final String token;
    private final String originalJson;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException
    {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // getString throws JSONException when productId is missing, so no Purchase exists without
        // a SKU. optString makes a missing purchaseToken no error.
        this.sku = json.getString("productId");
        this.token = json.optString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
    }

    public String getItemType()
    {
        return itemType;
    }

    public String getSku()
    {
        return sku;
    }

    String getToken()
    {
        return token;
    }

    @Override
    public String toString()
    {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
