/*
 * Serializable base for dashboard items; each subclass constructor sets DataType to tell which
 * item kind an instance is.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

import java.io.Serializable;

public class FitBaseDataModel implements Serializable{
		
	public RecordType DataType;
}
