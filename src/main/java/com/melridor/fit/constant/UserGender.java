/*
 * Gender values, with pregnant as a third option.
 */
package com.melridor.fit.constant;

public enum UserGender {
    male,
    female,
    pregnant
}
