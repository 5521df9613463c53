// Stand-in for IGAWorks commerce (com.igaworks.commerce.IgawCommerce): the payment method type.
package com.igaworks.commerce;

public class IgawCommerce {
    public enum IgawPaymentMethod {
        MobilePayment
    }
}
