// Stand-in for the billing library's purchase-flow parameters.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() { return new Builder(); }

    public String getSku() { return sku; }
    public String getSkuType() { return skuType; }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setSku(String sku) { p.sku = sku; return this; }
        public Builder setType(String type) { p.skuType = type; return this; }
        public BillingFlowParams build() { return p; }
    }
}
