package com.norvefen.protocol.bgm;

import java.util.Locale;

import com.norvefen.protocol.ProtocolException;

/**
 * Blood glucose records. One record is 6 bytes:
 *   [0] year - 2000, [1] month 1..12, [2] day 1..31, [3] hour 0..23,
 *   [4] bits 0-5 minute 0..59, bits 6-7 the two high bits of the value, [5] the low byte of the
 *   value (mg/dL, 0..1023).
 * A record whose first byte is 0xFF is empty. The reply framing is in StatusParser.
 */
public class BgmParser {

	private static final BgmParser instance = new BgmParser();

	public static BgmParser getInstance() {
		return instance;
	}

	/**
	 * The records part of a records reply: status.getRecordCount() records of 6 bytes.
	 */
	public BgmRecordSet parseRecords(BgmStatus status, byte[] data) throws ProtocolException {
		BgmRecordSet set = new BgmRecordSet();
		for (int i = 0; i < status.getRecordCount(); i++) {
			BgmRecord record = decode(data, i * 6);
			if (record != null) {
				set.getRecords().add(record);
			}
		}
		return set;
	}

	/**
	 * A latest-measurement reply (DeviceDataCommand): the record at 24..29, null when empty.
	 */
	public BgmRecord parseRecord(byte[] data) throws ProtocolException {
		if (data.length < 30) {
			throw new ProtocolException("reply of " + data.length + " bytes holds no record");
		}
		return decode(data, 24);
	}

	private BgmRecord decode(byte[] data, int at) throws ProtocolException {
		if ((data[at] & 0xFF) == 0xFF) {
			return null;
		}
		int month = data[at + 1] & 0xFF;
		int day = data[at + 2] & 0xFF;
		int hour = data[at + 3] & 0xFF;
		int minute = data[at + 4] & 0x3F;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59) {
			throw new ProtocolException("bad record time at " + at);
		}
		int value = ((data[at + 4] & 0xC0) << 2) | (data[at + 5] & 0xFF);
		return new BgmRecord(String.format(Locale.US, "%04d%02d%02d", 2000 + (data[at] & 0xFF), month, day),
				String.format(Locale.US, "%02d:%02d", hour, minute), value);
	}
}
