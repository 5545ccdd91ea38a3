/*
 * Sync sides: none, the app, the service, or both.
 */
package com.melridor.fit.constant;

public enum SyncSource {
    None,
    App,
    Service,
    Both
}
