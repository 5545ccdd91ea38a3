package com.norvefen.protocol.bgm;

/**
 * Status of a glucose meter reply (see StatusParser).
 */
public class BgmStatus {

	private final int recordCount;

	public BgmStatus(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getRecordCount() {
		return recordCount;
	}
}
