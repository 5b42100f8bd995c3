/*
 * Holds only a product's SKU, set once by the package-private constructor.
 */
package com.raltatra.engine.util;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails
{
    private final String sku;

    SkuDetails(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
