/*
 * Serializable record of one measurement, holding the user slot, record slot, time and weight,
 * which toString prints.
 */
package com.melridor.fit.datamodel;

import java.util.Date;

public class BleUserRecDataModel extends BleBaseDataModel
{
	public int userIndex;
	public int recIndex;
	public Date timestamp;
	public float weight;
	
	public String toString()
	{
		// timestamp must be set because its toString() is called; user 1, record 3, weight 62.5
		// prints as ID:1, Rec:3, Date:<Date text>, Weight:62.5.
		return "ID:"+this.userIndex+", Rec:"+recIndex+", Date:"+this.timestamp.toString()+", Weight:"+this.weight;
	}
}
