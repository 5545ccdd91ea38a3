/*
 * Marker annotation with no elements; with no @Retention declared, Java keeps it only in class
 * files, so runtime reflection does not see it.
 */
package com.melridor.fit.datamodel;

public @interface DatabaseField {
}
