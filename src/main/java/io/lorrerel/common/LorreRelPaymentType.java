/*
 * The store a purchase goes through; there are two constants.
 */
package io.lorrerel.common;

public enum LorreRelPaymentType {
    GOOGLE,
    ONE
}
