/*
 * Record kinds, from date and steps through blood pressure and mood.
 */
package com.melridor.fit.constant;

public enum RecordType {
    date,
    steps,
    distances,
    calories,
    scales,
    BMI,
    goal,
    sleep,
    bloodPressure,
    mood
}
