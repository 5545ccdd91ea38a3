/*
 * Meal timing values: before a meal, after a meal, or other.
 */
package com.melridor.fit.constant;

public enum MealTiming {
    beforeMeal,
    afterMeal,
    other
}
