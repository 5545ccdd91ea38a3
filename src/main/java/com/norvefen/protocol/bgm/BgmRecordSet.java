/*
 * Glucose RecordSet whose getRecords hands out its own live list, which BgmParser fills by adding
 * to it directly.
 */
package com.norvefen.protocol.bgm;

import java.util.ArrayList;

import com.norvefen.core.model.RecordSet;

public class BgmRecordSet implements RecordSet<BgmRecord> {

	private final ArrayList<BgmRecord> records = new ArrayList<BgmRecord>();

	@Override
	public ArrayList<BgmRecord> getRecords() {
		return records;
	}
}
