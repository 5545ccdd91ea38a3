package com.norvefen.protocol.ium;

import java.util.Arrays;
import java.util.Locale;

import com.norvefen.protocol.ProtocolException;
import com.norvefen.protocol.StatusParser;

/**
 * Blood pressure records. One record is a 10-byte slot:
 *   [0] year - 2000, [1] month 1..12, [2] day 1..31, [3] hour 0..23, [4] minute 0..59,
 *   [5..6] systolic mmHg big-endian, [7] diastolic mmHg, [8] pulse per minute,
 *   [9] flags, bit 0 = irregular heartbeat.
 * An empty slot is all 0xFF (first byte 0xFF) and is skipped. The reply framing is in StatusParser.
 */
public class IumParser {

	private static final IumParser instance = new IumParser();

	static final int RECORD_SIZE = 10;

	public static IumParser getInstance() {
		return instance;
	}

	/**
	 * The records part of a records reply (reply[40 .. length-8]): whole slots only.
	 */
	public IumRecordSet parseRecords(IumStatus status, byte[] data) throws ProtocolException {
		if (data.length % RECORD_SIZE != 0) {
			throw new ProtocolException("record data of " + data.length + " bytes is not whole records");
		}
		IumRecordSet set = new IumRecordSet();
		for (int i = 0; i < data.length; i += RECORD_SIZE) {
			addRecord(set, status.getUserZone(), data, i);
		}
		return set;
	}

	/**
	 * A latest-measurement reply (DeviceDataCommand): status at 8..23, the record slot at 24..33.
	 */
	public IumRecordSet parseRecord(byte[] data) throws ProtocolException {
		if (data.length < 24 + RECORD_SIZE) {
			throw new ProtocolException("reply of " + data.length + " bytes holds no record");
		}
		Object status = StatusParser.getInstance().parse(Arrays.copyOfRange(data, 8, 24));
		if (!(status instanceof IumStatus)) {
			throw new ProtocolException("not a blood pressure reply");
		}
		IumRecordSet set = new IumRecordSet();
		addRecord(set, ((IumStatus) status).getUserZone(), data, 24);
		return set;
	}

	private void addRecord(IumRecordSet set, int user, byte[] data, int at) throws ProtocolException {
		if ((data[at] & 0xFF) == 0xFF) {
			return;
		}
		int year = 2000 + (data[at] & 0xFF);
		int month = data[at + 1] & 0xFF;
		int day = data[at + 2] & 0xFF;
		int hour = data[at + 3] & 0xFF;
		int minute = data[at + 4] & 0xFF;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59) {
			throw new ProtocolException("bad record time at " + at + ": " + bytesToString(Arrays.copyOfRange(data, at, at + 5), 5));
		}
		int systolic = ((data[at + 5] & 0xFF) << 8) | (data[at + 6] & 0xFF);
		set.getRecords().add(new IumRecord(user,
				String.format(Locale.US, "%04d%02d%02d", year, month, day),
				String.format(Locale.US, "%02d:%02d", hour, minute),
				systolic, data[at + 7] & 0xFF, data[at + 8] & 0xFF, data[at + 9] & 0x01));
	}

	/**
	 * The first len bytes as hex, for logs: "A1 18 05".
	 */
	public static String bytesToString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
