/*
 * Two item action values, order and add.
 */
package com.melridor.fit.constant;

public enum ItemAction {
    order,
    add
}
