// Stand-in for Google Play Billing's ProductDetails (one-time products).
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String title, long priceMicros, String currency) {
        this.productId = productId;
        this.title = title;
        this.offer = new OneTimePurchaseOfferDetails(priceMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title, not a separate description as Play Billing does.
     */
    public String getDescription() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        /**
         * US-formatted from micros, e.g. 5990000 USD as $5.99; Play gives a localized string.
         */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currency));
            return format.format(micros / 1000000.0);
        }
    }
}
