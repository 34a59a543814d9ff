// Stand-in for the billing library's purchase record (plain value holder).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku, skuType, purchaseToken, orderId;

    /**
     * The real Purchase is built from the order JSON and its signature, while this stub takes its
     * fields directly.
     */
    public Purchase(String sku, String skuType, String purchaseToken, String orderId) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getSku() { return sku; }
    public String getSkuType() { return skuType; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getOrderId() { return orderId; }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return responseCode; }
        /** Null when the response code is not OK. */
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
