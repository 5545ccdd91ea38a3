/*
 * Measurement origins: none, manual entry, scale100, or fake.
 */
package com.melridor.fit.constant;

public enum MeasureSource {
    none,
    manual,
    scale100,
    fake
}
