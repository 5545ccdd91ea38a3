/*
 * Medicine forms: tablet, packet, or other.
 */
package com.melridor.fit.constant;

public enum MedicineForm {
    tablet,
    packet,
    other
}
