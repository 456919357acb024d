/*
 * Ringer choices for a caller; the service maps NONE to normal ringing.
 */
package ir.zenreria.contactspro.model;

public enum SilentType {
    SILENT, VIBRATE, NONE
}
