/*
 * Holds in-app billing results keyed by SKU, with product details and owned purchases in two
 * separate maps. The adders and the constructor are package-private, so only code in this package
 * fills an inventory.
 */
package com.raltatra.engine.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
    Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() { }

    public Purchase getPurchase(String productId)
    {
        return this.purchases.get(productId);
    }

    public boolean hasPurchase(String productId)
    {
        return this.purchases.containsKey(productId);
    }

    /**
     * Returns the SKU of each purchase whose item type equals type, in hash-map order, or an empty
     * list when none match.
     */
    List<String> getProductIdsByType(String type)
    {
        List<String> res = new ArrayList<String>();
        for (Purchase purchase : this.purchases.values())
        {
            if (purchase.getItemType().equals(type))
                res.add(purchase.getSku());
        }
        return res;
    }

    void addDetails(SkuDetails skuDetails)
    {
        this.details.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * A second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase)
    {
        this.purchases.put(purchase.getSku(), purchase);
    }
}
