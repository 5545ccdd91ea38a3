/*
 * Five mood levels ordered from awesome down to bad.
 */
package com.melridor.fit.constant;

public enum MoodLevel {
    awesome,
    great,
    okay,           // 普通
    notsogood,
    bad
}
