// Stand-in for IGAWorks' product model: keeps what it is given, shown by toString in the purchase log.
package com.igaworks.commerce;

public class IgawCommerceProductModel {

    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price,
                                                  double discount, int quantity, String currency,
                                                  IgawCommerceProductCategoryModel category, Object extra) {
        return new IgawCommerceProductModel("{" + productId + " " + productName + " " + price + " " + discount
                + " " + quantity + " " + currency + " " + category + " " + extra + "}");
    }

    @Override
    public String toString() {
        return text;
    }
}
