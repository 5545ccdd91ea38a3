/*
 * Chooses between weight and BMI as the index.
 */
package com.melridor.fit.constant;

public enum WeightIndex {
    Weight,
    BMI
}
