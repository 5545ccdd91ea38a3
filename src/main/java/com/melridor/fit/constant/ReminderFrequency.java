/*
 * Declared in order: once, twice and three times daily, then weekly.
 */
package com.melridor.fit.constant;

/**
 * 4 kinds of frequencies
 */
public enum ReminderFrequency {
    onceADay,
    twiceADay,
    threeTimesADay,
    onceAWeek
}
