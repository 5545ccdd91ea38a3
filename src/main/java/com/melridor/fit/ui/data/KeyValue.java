/*
 * String pair whose key and value start empty rather than null.
 */
package com.melridor.fit.ui.data;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue() {
        key = "";
        value = "";
    }
}
