/*
 * Names the two body measurements, height and weight.
 */
package com.melridor.fit.constant;

public enum BodyMetric {
    Height,
    Weight
}
