/*
 * Declares an empty public final class with no members or behaviour.
 */
package com.melridor.fit;

public final class EmptyHolder {
}
