/*
 * Three named steps, step1 through step3, in declaration order.
 */
package com.melridor.fit.activity;

enum NotificationStep {
	step1, step2, step3
}
