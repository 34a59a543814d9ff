// Stand-in for the billing library's product-details query parameters.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() { return new Builder(); }

    public List<String> getSkusList() { return skusList; }
    public String getSkuType() { return skuType; }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) { p.skusList = skusList; return this; }
        public Builder setType(String type) { p.skuType = type; return this; }
        public SkuDetailsParams build() { return p; }
    }
}
