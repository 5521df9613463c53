// Stand-in for AdBrix Remastered (com.igaworks.v2.core.AdBrixRm) and its model types: logs what it is
// given and keeps each call (also those of AbxGame and AbxCommon) in calls.
package com.igaworks.v2.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdBrixRm {

    public static final List<String> calls = new ArrayList<>();

    public static void log(String s) {
        Log.i("AdBrixRm", s);
        calls.add(s);
    }

    /**
     * The SDK's upload-interval, currency and payment enums hold more constants; each enum here
     * keeps only the one constant shown.
     */
    public enum AdBrixEventUploadCountInterval { MIN }

    public enum AdBrixEventUploadTimeInterval { MAX }

    public enum Currency { KR_KRW }

    public enum CommercePaymentMethod { MobilePayment }

    public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval interval) {
        log("setEventUploadCountInterval " + interval);
    }

    public static void setEventUploadTimeInterval(AdBrixEventUploadTimeInterval interval) {
        log("setEventUploadTimeInterval " + interval);
    }

    public static void login(String userId) {
        log("login " + userId);
    }

    public static void event(String name) {
        log("event " + name);
    }

    public static class GameProperties {

        public static class TutorialComplete {
            private boolean isSkip;

            public void setIsSkip(boolean isSkip) {
                this.isSkip = isSkip;
            }

            @Override
            public String toString() {
                return "isSkip=" + isSkip;
            }
        }

        public static class CharacterCreated {
            @Override
            public String toString() {
                return "{}";
            }
        }

        public static class StageCleared {
            private String stageName;

            public void setStageName(String stageName) {
                this.stageName = stageName;
            }

            @Override
            public String toString() {
                return "stageName=" + stageName;
            }
        }

        public static class LevelAchieved {
            private int level;

            public void setLevel(int level) {
                this.level = level;
            }

            @Override
            public String toString() {
                return "level=" + level;
            }
        }
    }

    public static class CommerceCategoriesModel {
        private String category;

        public CommerceCategoriesModel setCategory(String category) {
            this.category = category;
            return this;
        }

        @Override
        public String toString() {
            return category;
        }
    }

    public static class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        @Override
        public String toString() {
            return "{" + productId + " " + productName + " " + price + " " + quantity + " " + discount + " "
                    + currency + " " + category + "}";
        }
    }
}
