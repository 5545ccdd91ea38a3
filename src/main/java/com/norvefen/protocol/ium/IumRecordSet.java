/*
 * Blood pressure RecordSet; getRecords hands out the live list, which IumParser appends to and
 * callers can change.
 */
package com.norvefen.protocol.ium;

import java.util.ArrayList;

import com.norvefen.core.model.RecordSet;

public class IumRecordSet implements RecordSet<IumRecord> {

	private final ArrayList<IumRecord> records = new ArrayList<IumRecord>();

	@Override
	public ArrayList<IumRecord> getRecords() {
		return records;
	}
}
