/*
 * Tells apart no edit, deleting and modifying.
 */
package com.melridor.fit.constant;

public enum EditAction {
    none,
    delete,
    modify
}
