/*
 * Names the two steps of a connection flow, step1 and step2.
 */
package com.melridor.fit.activity;

enum ConnectStep {step1, step2}
