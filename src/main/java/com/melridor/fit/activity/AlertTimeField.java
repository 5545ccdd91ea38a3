/*
 * Tags an alert time field as none, Interval, Start or End.
 */
package com.melridor.fit.activity;

public enum AlertTimeField {
	none, Interval, Start, End
}
