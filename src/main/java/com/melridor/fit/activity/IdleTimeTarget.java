/*
 * Which idle-alert value the open picker edits; IdleTimeSetListener sets it back to none after
 * each set.
 */
package com.melridor.fit.activity;

public enum IdleTimeTarget {
    none,
    Interval,
    Start,
    End    
}
