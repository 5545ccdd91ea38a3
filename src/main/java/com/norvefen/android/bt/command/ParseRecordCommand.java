/*
 * Collects a reply into a 2048-byte buffer. When expectResult is set, the 30th byte triggers a
 * status parse of bytes 8 to 23. An IUM status gives its user zone, and any other status gives 0.
 * Packet 1 is then replaced by "BT:<value>". The reply ends on F7 F8 after byte 287, posting 2026.
 * parseLastRecord and parseStatus decode the finished buffer.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.protocol.ProtocolException;
import com.norvefen.protocol.StatusParser;
import com.norvefen.protocol.bgm.BgmParser;
import com.norvefen.protocol.bgm.BgmRecordSet;
import com.norvefen.protocol.bgm.BgmStatus;
import com.norvefen.protocol.ium.IumParser;
import com.norvefen.protocol.ium.IumRecord;
import com.norvefen.protocol.ium.IumRecordSet;
import com.norvefen.protocol.ium.IumStatus;

import java.util.Arrays;

public class ParseRecordCommand   extends BaseCommand {
	protected  int index;
	// Holds 256 * 8 = 2048 bytes, as GetDeviceRecordsCommand's; later bytes are counted but dropped.
	protected byte[] buffer = new byte[256 * 8];
	private boolean expectResult;

	@Override
	public boolean isComplete() {
		return finished;
	}

	/**
	 * Returns the user zone for an IumStatus and 0 for any other status. Parse errors pass to the
	 * caller.
	 */
	private int parseValue (byte[] buffer) throws ProtocolException
	{

		Object status = parseStatus(buffer);
		int value = 0;
		if (status instanceof IumStatus)
			value = ((IumStatus) status).getUserZone();
		return value;
	}
	@Override
	public void onData(int data, Object source) {

		// only data without a source or from the fff4 characteristic is handled
		if (null != source) {
			if (!source.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
			{
				return;
			}

		}

		index++;
		if (index <= buffer.length) {
			buffer[index - 1] = (byte) data;

			if (expectResult && index == 30  ) { 

				int value = 0;
				try {
					value = parseValue(buffer);
				} catch (ProtocolException e) {
					// On a parse failure, posts 7 with the exception message as bytes and marks
					// finished. Execution still continues below, so packet 1 becomes "BT:0".
					Message msg = handler
							.obtainMessage(7, 1, -1);
					Bundle datas = new Bundle();
					datas.putByteArray("Data", e.getMessage().getBytes());
					datas.putParcelable("BTInfo", btInfo);
					msg.setData(datas);
					handler.sendMessage(msg);

					finished = true;

				}

				// Needs at least two packets. addPacket appends, so with exactly two packets the
				// new one returns to index 1, and the snapshot is refreshed.
				packets.remove(1);
				CommandData readText = new CommandData();
				readText.setData(("BT:" + (value)).getBytes());
				addPacket(readText);

			}

			// Same end marker as GetDeviceRecordsCommand: F7 then F8 after byte 287, posted once.
			if (index > 287 && !finished && (byte) data == (byte) 0xF8
					&& buffer[index - 2] == (byte) 0xF7) {
				if (null != handler) {
					Message msg = handler.obtainMessage(
							2026, 1, -1);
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

	/**
	 * For IUM, records come from bytes 40 up to length - 8, and the last one is returned, or null
	 * when there are none. For BGM, records are 6 bytes each from byte 40, and the last one is
	 * returned. null is returned for an empty BGM set or an unknown template.
	 */
	static public Object parseLastRecord(Object template, byte[] buffer)
			throws ProtocolException {

		// This is IUM
		if (template instanceof IumStatus) {
			IumParser parser = IumParser
					.getInstance();
			IumStatus t = (IumStatus) template;
			IumRecordSet response = parser
					.parseRecords(t, Arrays.copyOfRange(buffer, 8+32, buffer.length - 8));
			IumRecord lastRecord = null;
			if (response != null && response.getRecords() != null && response.getRecords().size()>0)
				lastRecord = response.getRecords().get(response.getRecords().size()-1);
			return lastRecord;
		} else if (template instanceof BgmStatus) {

			BgmStatus t = (BgmStatus) template;
			BgmRecordSet response = BgmParser.getInstance()
					.parseRecords(t, Arrays.copyOfRange(buffer, 40, 40+ t.getRecordCount() *6));
			if (response.getRecords().size() > 0)			
				return response.getRecords().get(response.getRecords().size()-1);
		}

		return null;

	}

	/**
	 * Status is the 16 bytes at offsets 8 to 23. A buffer shorter than 24 bytes is zero-padded by
	 * copyOfRange.
	 */
	static public Object parseStatus(byte[] buffer) throws ProtocolException {
		return StatusParser
				.getInstance()
				.parse(Arrays.copyOfRange(
						buffer, 8, 24));
	}

	@Override
	public void setBTInfo(BTInfo info) {
		this.btInfo = info;	
	}

	@Override
	public void finish() {
		if (!finished )
		{

			// The handler must be set, since no null check is made. Posts 2027 only if the reply
			// did not already end.
			Message msg = handler
					.obtainMessage(2027, 1, -1);
			Bundle datas = new Bundle();
			datas.putParcelable("BTInfo", btInfo);
			msg.setData(datas);
			handler.sendMessage(msg);

			finished = true;
		}
	}


}
