/*
 * Serializable named byte payload with an integer id.
 */
package com.melridor.fit.ui.data;

import java.io.Serializable;

public class Attachment implements Serializable {
    public int id;
    public String name;
    public byte[] data;
}
