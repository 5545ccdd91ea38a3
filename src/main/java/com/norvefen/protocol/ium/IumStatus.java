package com.norvefen.protocol.ium;

/**
 * Status of a blood pressure monitor reply (see StatusParser).
 */
public class IumStatus {

	private final int userZone;

	public IumStatus(int userZone) {
		this.userZone = userZone;
	}

	public int getUserZone() {
		return userZone;
	}
}
