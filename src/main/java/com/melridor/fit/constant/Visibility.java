/*
 * Visibility choices: private or published.
 */
package com.melridor.fit.constant;

public enum Visibility {
    privacy,
    publish
}
