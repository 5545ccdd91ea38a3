/*
 * Collects a text reply and ends when byte 0x54 follows 0x42 at or after the 10th byte. It then
 * posts 2003 with the bytes so far; otherwise finish posts 2004. parseText wraps a whole byte
 * array as text.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.protocol.TextInfo;

import java.util.Arrays;

public class ReadTextCommand extends BaseCommand {
	protected int index;
	// Holds 256 * 8 = 2048 bytes, as GetDeviceRecordsCommand's; later bytes are counted but dropped.
	protected byte[] buffer = new byte[256 * 8];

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
			// index >= 10 ignores the pair in the first 9 bytes. For example, 0x42 at byte 9 and
			// 0x54 at byte 10 end the reply with a 10-byte copy.
			if (index >= 10 && !finished && (byte) data == (byte) 0x54
					&& buffer[index - 2] == (byte) 0x42) {
				if (null != handler) {
					Message msg = handler
							.obtainMessage(2003,
									1, -1);
					Bundle datas = new Bundle();
					datas.putByteArray("Data", Arrays.copyOf(buffer, index));
					datas.putParcelable("BTInfo", btInfo);
					msg.setData(datas);
					handler.sendMessage(msg);
				}
				finished = true;
			}
		}
	}

	static public TextInfo parseText(byte[] data) {

		TextInfo text = new TextInfo();
		// Uses the platform default charset. Any end-marker bytes in data become part of the text.
		text.setText(new String(data));
		return text;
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
		if (!finished) {

			// The handler must be set; posts 2004 only if the reply did not already end.
			Message msg = handler.obtainMessage(
					2004, 1, -1);
			Bundle datas = new Bundle();
			datas.putParcelable("BTInfo", btInfo);
			msg.setData(datas);
			handler.sendMessage(msg);

			finished = true;
		}
	}

}
