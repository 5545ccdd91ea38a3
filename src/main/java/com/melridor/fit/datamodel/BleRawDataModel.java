/*
 * Plain serializable holder for a result string, an integer action code and captured message
 * bytes.
 */
package com.melridor.fit.datamodel;

import java.io.Serializable;

public class BleRawDataModel implements Serializable
{
	public String Result;
	public int Action;
	public byte[] captureMessage;
}
