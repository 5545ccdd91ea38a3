package com.melridor.fit.constant;

/**
 * Indicate which type of alert.
 */
public enum AlertType {
    /**
     * Reordering these constants changes their ordinal() and compareTo() results.
     */
    BLE_ALERT,
    AUTO_LIGHT
}
