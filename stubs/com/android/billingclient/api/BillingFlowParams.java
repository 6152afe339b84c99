// Stand-in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;

    private BillingFlowParams(List<ProductDetailsParams> list, String accountId) {
        productDetailsParamsList = list;
        obfuscatedAccountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> list;
        private String accountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            list = productDetailsParamsList;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Accepts a missing product list; Play Billing's build throws IllegalArgumentException
         * when none was set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(list, accountId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails details) {
            productDetails = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails productDetails) {
                details = productDetails;
                return this;
            }

            /**
             * Missing details are not checked here; Play Billing's build rejects them.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
