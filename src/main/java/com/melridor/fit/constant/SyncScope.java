/*
 * Sync scopes: everything, background, or one device type plus cloud.
 */
package com.melridor.fit.constant;

public enum SyncScope {
    none,
    all,
    backgroundSync,
    careAndCloud,
    fitScaleAndCloud,
    bpmAndCloud,
    careXAndCloud,
    careOneAndCloud
}
