/*
 * Unit system choice between imperial and metric.
 */
package com.melridor.fit.constant;

public enum UnitSystem {
    Imperial,
    Metric
}
