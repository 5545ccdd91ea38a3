/*
 * Three goal status values, with none first.
 */
package com.melridor.fit.constant;

public enum GoalStatus {
    none,
    already,            // 已達成
    surplus             // 已經超標
}
