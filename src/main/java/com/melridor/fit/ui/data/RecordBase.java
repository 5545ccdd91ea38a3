/*
 * Empty Serializable base that WeightRecord and other records extend.
 */
package com.melridor.fit.ui.data;

import java.io.Serializable;

public class RecordBase implements Serializable {
}
