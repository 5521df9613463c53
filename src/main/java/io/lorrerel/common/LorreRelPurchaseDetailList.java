/*
 * A list of NChargeItem product details, each holding a store product's id, type, display price,
 * price in micros, currency, title and description. The list adds nothing to ArrayList. Items are
 * built with the full constructor, or with the four-argument one, which leaves the micros at zero
 * and the currency and description empty. toString prints every field, including those without
 * getters.
 */
package io.lorrerel.common;

import java.util.ArrayList;

/**
 * The store's product details for the server's item list.
 */
public class LorreRelPurchaseDetailList extends ArrayList<LorreRelPurchaseDetailList.NChargeItem> {

    public static class NChargeItem {
        String productId;
        String type;
        String price;
        /**
         * Price in millionths of the currency unit, so 1100000000 is 1100 units; it is 0 when the
         * short constructor is used.
         */
        long priceAmountMicros;
        String currency;
        String title;
        String description;

        public NChargeItem(String productId, String type, String price, long priceAmountMicros, String currency, String title, String description) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.priceAmountMicros = priceAmountMicros;
            this.currency = currency;
            this.title = title;
            this.description = description;
        }

        /**
         * Delegates to the full constructor with micros 0 and an empty currency and description,
         * not null.
         */
        public NChargeItem(String productId, String type, String price, String title) {
            this(productId, type, price, 0, "", title, "");
        }

        public String getProductId() {
            return productId;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "NChargeItem{" +
                    "productId='" + productId + '\'' +
                    ", type='" + type + '\'' +
                    ", price='" + price + '\'' +
                    ", priceAmountMicros=" + priceAmountMicros +
                    ", currency='" + currency + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
