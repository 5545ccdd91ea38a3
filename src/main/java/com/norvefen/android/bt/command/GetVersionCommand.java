/*
 * Collects reply bytes and ends one byte after a byte of value 68. It then posts 2033 with the
 * bytes so far; otherwise finish posts 2034. parseVersion reads the low nibble of the second byte.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;

import java.util.Arrays;

public class GetVersionCommand extends BaseCommand {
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
			Log.i("Acme-BaseLib-BlueTooth", "CommandGetVersion length=" + index
					+ ",data=" + data);
			// index > 1 keeps buffer[index - 2] in range. For example, bytes 68, 5 end the reply
			// at the second byte with a 2-byte copy.
			if (!finished && index > 1 && buffer[index - 2] == 68) {
				if (null != handler) {
					Message msg = handler.obtainMessage(
							2033, 1, -1);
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

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void setBTInfo(BTInfo info) {
		this.btInfo = info;
	}

	static public int parseVersion(byte[] data) {
		// Needs at least two bytes. For example, data[1] = 0x37 gives 7.
		return (int) (data[1] & 0x0F);
	}


	@Override
	public void finish() {
		if (!finished) {

			if (null != handler) {
				Message msg = handler.obtainMessage(
						2034, 1, -1);
				Bundle datas = new Bundle();
				datas.putParcelable("BTInfo", btInfo);
				msg.setData(datas);
				handler.sendMessage(msg);
			}
			finished = true;
		}
	}

}
