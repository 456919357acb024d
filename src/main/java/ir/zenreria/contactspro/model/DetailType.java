/*
 * Kinds of contact detail: email, phone, or any other kind.
 */
package ir.zenreria.contactspro.model;

public enum DetailType {
    EMAIL, PHONE, OTHERS
}
