/*
 * Lists four connection event values, from none through long_time_ago.
 */
package com.melridor.fit.constant;

public enum ConnectionEvent {
    none,
    connect,
    disconnect,
    long_time_ago
}
