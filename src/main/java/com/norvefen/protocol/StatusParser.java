package com.norvefen.protocol;

import com.norvefen.protocol.bgm.BgmStatus;
import com.norvefen.protocol.ium.IumStatus;

/**
 * Reply layout of the monitor's records command ("BT:9", then "BT:<user 0-2>"), more than 287 bytes:
 *   0..7    header, not read
 *   8..23   status, 16 bytes, parsed here:
 *             [0]  (reply 8)  high nibble user zone 0..2 (0x00/0x10/0x20), low nibble device kind:
 *                             0 = blood pressure monitor (IUM), 1 = glucose meter (BGM)
 *             [1..2]          number of stored records of this user, big-endian
 *             [14] (reply 22) low five bits model code (8 = the monitor whose latest-record reply is
 *                             65 bytes, see DeviceDataCommand)
 *             others          0
 *   24..39  the latest measurement: an IUM record (24..33, see IumParser) or a BGM record (24..29,
 *           see BgmParser); a first byte 0xFF means none
 *   40..    the records: IUM 10-byte slots up to the trailer, empty slots filled with 0xFF (IumParser);
 *           BGM 6 bytes per record, as many as the status counts (BgmParser)
 *   last 8  trailer, ending F7 F8
 */
public class StatusParser {

	private static final StatusParser instance = new StatusParser();

	public static StatusParser getInstance() {
		return instance;
	}

	/**
	 * 1 = blood pressure monitor (IUM), 2 = glucose meter (BGM), 0 = unknown; from reply byte 8.
	 */
	public static int getDeviceType(int value) {
		int kind = value & 0x0F;
		if (kind == 0) {
			return 1;
		} else if (kind == 1) {
			return 2;
		}
		return 0;
	}

	/**
	 * Returns an IumStatus or a BgmStatus for the 16 status bytes.
	 */
	public Object parse(byte[] status) throws ProtocolException {
		if (status == null || status.length != 16) {
			throw new ProtocolException("status must be 16 bytes");
		}
		int zone = (status[0] & 0xF0) >> 4;
		int count = ((status[1] & 0xFF) << 8) | (status[2] & 0xFF);
		switch (getDeviceType(status[0] & 0xFF)) {
		case 1:
			if (zone > 2) {
				throw new ProtocolException("bad user zone " + zone);
			}
			return new IumStatus(zone);
		case 2:
			return new BgmStatus(count);
		default:
			throw new ProtocolException("unknown device kind " + (status[0] & 0x0F));
		}
	}
}
