package com.norvefen.protocol.ium;

/**
 * One blood pressure reading (SyncFlow.insertBPRecordIntoDatabase stores it).
 */
public class IumRecord {

	private final int user;
	private final String date;
	private final String time;
	private final int systolic;
	private final int diastolic;
	private final int pulse;
	private final int irregularHeartbeat;

	IumRecord(int user, String date, String time, int systolic, int diastolic, int pulse, int irregularHeartbeat) {
		this.user = user;
		this.date = date;
		this.time = time;
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.irregularHeartbeat = irregularHeartbeat;
	}

	/** The device user zone, 0..2. */
	public int getUser() {
		return user;
	}

	/** "yyyyMMdd" */
	public String getDate() {
		return date;
	}

	/** "HH:mm" */
	public String getTime() {
		return time;
	}

	/** mmHg */
	public int getSystolic() {
		return systolic;
	}

	/** mmHg */
	public int getDiastolic() {
		return diastolic;
	}

	/** beats per minute */
	public int getPulse() {
		return pulse;
	}

	/** 1 when the monitor flagged an irregular heartbeat, else 0. */
	public int getIrregularHeartbeat() {
		return irregularHeartbeat;
	}
}
