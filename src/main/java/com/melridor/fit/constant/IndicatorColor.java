/*
 * Indicator colors ordered from green through red, with none first.
 */
package com.melridor.fit.constant;

public enum IndicatorColor {
    none,
    green,
    yellow,
    orange,
    red
}
