/*
 * Identifies which idle alert time field a picker is editing; none means no pick is pending.
 */
package com.melridor.fit.activity;

public enum IdleAlertTimeField {
	none, Interval, Start, End
}
