/*
 * Reads a reply byte by byte and works out its length from the content. The 9th byte gives a
 * device type. Type 2 switches packet 1 to 0xAE and expects 40 bytes. Type 1 switches to 0xAD and
 * 65 bytes when byte 23 matches, or to 42 bytes when byte 33 is 0xAE. A 0xFF at bytes 33 to 35
 * ends early with message 2048. Reaching the expected length posts 2042, waits 900 ms and writes
 * 0xA8 through the transport. buffer must be set before the first byte arrives.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.exception.ConnectionException;
import com.norvefen.protocol.ProtocolException;
import com.norvefen.protocol.StatusParser;
import com.norvefen.protocol.bgm.BgmParser;
import com.norvefen.protocol.bgm.BgmRecord;
import com.norvefen.protocol.ium.IumParser;
import com.norvefen.protocol.ium.IumRecordSet;

import java.util.Arrays;

public class DeviceDataCommand extends BaseCommand {
	protected int index;
	protected int expectedLength;
	protected byte[] buffer;
	protected byte[] command;

	protected int deviceType;

	@Override
	public void onData(int data, Object source) {
		// only data without a source or from the fff4 characteristic is handled
		if (null != source) {
			if (!source.toString().equalsIgnoreCase(
					"0000fff4-0000-1000-8000-00805f9b34fb")) {
				return;
			}

		}
		// index counts received bytes from 1, so each byte goes to buffer[index - 1].
		index++;
		if (index > buffer.length) {
			// Overflow: finish() posts 2043 only if the command was not already finished.
			finish();
			finished = true;
			return;
		}
		buffer[index - 1] = (byte) data;

		if (index == 9) {
			// buffer[8], the 9th byte, is read as an unsigned value (0 to 255) and mapped to a
			// device type.
			deviceType = StatusParser.getDeviceType(buffer[8] & 0xFF);
			Log.i("Acme-BaseLib-BlueTooth", "device type=" + deviceType);

			if (deviceType == 2) {

				command = new byte[1];
				command[0] = (byte) 0xAE;
				// Rewrites the second packet's payload in place. The snapshot shares this object,
				// so it shows the change too.
				this.getPackets().get(1).setData(command);

				expectedLength = 40;
				Log.i("Acme-BaseLib-BlueTooth", "BGM , command changed to 0xAE");

			}

		} else if ((index == 33 || index == 34 || index == 35)

		) {

			// Only checked at the 33rd byte for device type 1. It lengthens the reply to 42 bytes.
			if (index == 33 && (byte) data == (byte) 0xAE
					&& deviceType == 1) {
				expectedLength = 42;
			}

			if (((byte) data & 0xFF) == 255) {
				// Any of bytes 33, 34 or 35 equal to 0xFF ends the reply here with arg1 set to
				// deviceType. The handler is used without a null check, so it must be set.
				Message msg = handler.obtainMessage(
						2048,
						deviceType, -1);
				Bundle datas = new Bundle();
				datas.putByteArray("Data", Arrays.copyOf(buffer, index));
				datas.putParcelable("BTInfo", btInfo);
				msg.setData(datas);
				handler.sendMessage(msg);
				finished = true;
				return;
			}
		}

		// At the 23rd byte, the low 5 bits of buffer[22] are tested. For example, 0x28 & 0x1F = 8,
		// which for device type 1 switches to 0xAD and 65 bytes.
		if ((index == 23 && (buffer[22] & 0x1F) == 8 && deviceType == 1)

		) {

			command = new byte[1];
			command[0] = (byte) 0xAD;
			this.getPackets().get(1).setData(command);

			expectedLength = 65;
			Log.i("Acme-BaseLib-BlueTooth", "BPM , command changed to 0xAD");

		}

		// Compared after this byte may have changed expectedLength, so a new length takes effect
		// at once.
		if (index == expectedLength) {

			if (null != handler) {
				Message msg = handler.obtainMessage(
						2042, deviceType, -1);
				Bundle datas = new Bundle();
				datas.putByteArray("Data", Arrays.copyOf(buffer, index));
				datas.putParcelable("BTInfo", btInfo);
				msg.setData(datas);
				handler.sendMessage(msg);

				byte[] cmd_loop_done = new byte[1];
				cmd_loop_done[0] = (byte) 0xA8;
				try {
					try {
						// Blocks the thread that delivers the data for 900 ms before 0xA8 is
						// written. connection must be set through setTransport.
						Thread.sleep(900);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connection.write(cmd_loop_done);
				} catch (ConnectionException e) {
					e.printStackTrace();
				}

				Log.d("Acme-BaseLib-BlueTooth", "get latest record command finished!write 0xA8 to erase last measurement data");
			}
			// Set even with no handler, but then no 2042 message is posted and 0xA8 is not
			// written.
			finished = true;
		}
	}

	static public IumRecordSet parseRecord(byte[] data)
			throws ProtocolException {
		IumParser parser = IumParser.getInstance();
		return parser.parseRecord(data);
	}

	static public BgmRecord parseRecordOther(byte[] data)
			throws ProtocolException {
		BgmParser parser = BgmParser.getInstance();
		return parser.parseRecord(data);
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void setBTInfo(BTInfo info) {
		this.btInfo = info;
	}

	@Override
	public void finish() {
		// Posts 2043 with btInfo only once, and only if the reply did not already end.
		if (!finished) {

			if (null != handler) {
				Message msg = handler.obtainMessage(
						2043, 1, -1);
				Bundle datas = new Bundle();
				datas.putParcelable("BTInfo", btInfo);
				msg.setData(datas);
				handler.sendMessage(msg);
			}
			finished = true;
		}
	}

}
