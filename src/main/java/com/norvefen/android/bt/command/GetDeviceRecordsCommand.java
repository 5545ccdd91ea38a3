/*
 * Builds two packets, "BT:9" typed 1400 and then "BT:<id>", and keeps the id as recordType. It
 * collects the reply into a 2048-byte buffer. At the 25th byte it makes buffer[8] agree with
 * recordType. With forceType, the device's byte decides recordType instead and packet 1 is
 * rewritten. The reply ends when bytes F7 F8 arrive after byte 287, posting 2001 with arg1 1001.
 * The static parsers then decode the status at bytes 8 to 23 and the records from byte 40.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.protocol.ProtocolException;
import com.norvefen.protocol.StatusParser;
import com.norvefen.protocol.bgm.BgmParser;
import com.norvefen.protocol.bgm.BgmRecordSet;
import com.norvefen.protocol.bgm.BgmStatus;
import com.norvefen.protocol.ium.IumParser;
import com.norvefen.protocol.ium.IumRecordSet;
import com.norvefen.protocol.ium.IumStatus;

import java.util.Arrays;

public class GetDeviceRecordsCommand extends BaseCommand {
	protected boolean complete;
	protected int index;

	protected byte[] buffer;

	private boolean forceType;

	public void setForceType(boolean forceType) {
		this.forceType = forceType;
	}

	protected int recordType;

	public GetDeviceRecordsCommand() {
		this("0");
	}

	/**
	 * "0" , "1" or "2"
	 * 
	 * @param id
	 */
	public GetDeviceRecordsCommand(String id) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id, after the "BT:9"
		// packet has already been added.
		this.complete = false;
		this.index = 0;
		this.buffer = null;
		recordType = 0;
		CommandData data = new CommandData();
		data.setData(("BT:9").getBytes());
		data.setType(1400);
		addPacket(data);

		recordType = Integer.parseInt(id);

		data = new CommandData();
		data.setData(("BT:" + id).getBytes());
		addPacket(data);
		// Count 9000; BaseCommand stores it for the caller.
		setCount(9 * 1000);
		resetBuffer();
	}

	/**
	 * A bad id leaves recordType as it was but still rewrites packet 1. With fewer than two
	 * packets, the exception is caught and only a warning is logged.
	 */
	private void updateDeviceId(String id) {
		try {
			recordType = Integer.parseInt(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getPackets().get(1).setData(("BT:" + id).getBytes());
		} catch (Exception e) {
			Log.w("Acme-BaseLib-BlueTooth",
					"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setInternalUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
	}

	/**
	 * Rebuilds both packets and resets the buffer, so any bytes already received are dropped. A
	 * bad id leaves recordType unchanged.
	 */
	public void setDeviceId(String id) {
		try {
			recordType = Integer.parseInt(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The old snapshot stays in place until the next addPacket replaces it.
			getPackets().clear();
			CommandData data = new CommandData();
			data.setData(("BT:9").getBytes());
			data.setType(1400);
			addPacket(data);
			data = new CommandData();
			data.setData(("BT:" + id).getBytes());
			addPacket(data);
			setCount(9 * 1000);
			resetBuffer();
		} catch (Exception e) {
			Log.w("Acme-BaseLib-BlueTooth",
					"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
	}

	private void resetBuffer() {
		complete = false;
		index = 0;
		// 256 * 8 = 2048 bytes. Bytes past that still advance index but are dropped.
		buffer = new byte[256 * 8];
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	/**
	 * Maps buffer[8] as 0x00 to 0, 0x10 to 1 and 0x20 to 2. Any other value also gives 0.
	 */
	private int decodeType(byte[] buffer) {
		int type = 0;
		if ((buffer[8] & 0xff) == 0) {
		} else if ((buffer[8] & 0xff) == 0x10) {
			type = 1;

		} else if ((buffer[8] & 0xff) == 0x20) {
			type = 2;

		}
		return type;

	}

	@Override
	public void onData(int data, Object source) {
		// only data without a source or from the fff4 characteristic is handled
		if (null != source) {
			if (!source.toString().equalsIgnoreCase(
					"0000fff4-0000-1000-8000-00805f9b34fb")) {
				return;
			}

		}
		index++;
		if (index <= buffer.length) {
			buffer[index - 1] = (byte) data;

			if (index == 25) {

				int type = buffer[8] & 0xFF;

				// Only the three known values are touched; any other byte is left as received. The
				// else branches below belong to the forceType test.
				if (type == 0x00 || type == 0x10 || type == 0x20)
					if (forceType) {

						// Example: the device sends 0x20, so recordType becomes 2 and packet 1
						// becomes "BT:2".
						recordType = decodeType(buffer);
						updateDeviceId("" + recordType);

					} else if (recordType == 0)
						buffer[8] = 0;
					else if (recordType == 1)
						buffer[8] = 0x10; // 16
					else if (recordType == 2)
						buffer[8] = 0x20; // 32

			}

			// The end marker is F7 followed by F8, checked only after byte 287. !finished ensures
			// the result is posted once.
			if (index > 287 && !finished && (byte) data == (byte) 0xF8
					&& buffer[index - 2] == (byte) 0xF7) {
				if (null != handler) {
					Message msg = handler
							.obtainMessage(2001,
									1, -1);


					// Replaces the arg1 of 1 given to obtainMessage.
					msg.arg1 = 1001;

					Bundle data2 = new Bundle();
					data2.putByteArray("Data", Arrays.copyOf(buffer, index));
					data2.putParcelable("BTInfo", btInfo);
					msg.setData(data2);
					handler.sendMessage(msg);
				}
				finished = true;
			}
		}
	}


	public void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Returns an IumRecordSet, a BgmRecordSet, or null for any other template. For IUM, the input
	 * drops the first 40 and last 8 bytes, so a buffer shorter than 48 bytes makes copyOfRange
	 * throw. For BGM, records are 6 bytes each from byte 40; for example, 10 records take bytes 40
	 * to 99.
	 */
	static public Object parseResponse(Object template, byte[] buffer)
			throws ProtocolException {

		// This is IUM
		if (template instanceof IumStatus) {
			IumParser parser = IumParser
					.getInstance();
			IumStatus t = (IumStatus) template;
			IumRecordSet response = parser
					.parseRecords(t, Arrays.copyOfRange(buffer, 40, buffer.length - 8));

			return response;
		} else if (template instanceof BgmStatus) {

			BgmStatus t = (BgmStatus) template;
			BgmRecordSet response = BgmParser.getInstance()
					.parseRecords(t, Arrays.copyOfRange(buffer, 40, 40 + t.getRecordCount() * 6));
			return response;
		}
		return null;

	}

	/**
	 * Parses the 16 status bytes at offsets 8 to 23.
	 */
	public static Object parseValue(byte[] buffer) throws ProtocolException {


		return StatusParser
				.getInstance().parse(Arrays.copyOfRange(buffer, 8, 24));

	}

	@Override
	public void setBTInfo(BTInfo info) {
		this.btInfo = info;
	}

	@Override
	public void finish() {
		if (!finished) {

			// The handler is used without a null check, so it must be set before finish. Posts 6
			// only if the reply did not already end.
			Message msg = handler.obtainMessage(
					6, 1, -1);

			Bundle data = new Bundle();
			data.putParcelable("BTInfo", btInfo);
			msg.setData(data);
			handler.sendMessage(msg);
			finished = true;
		}
	}

}
