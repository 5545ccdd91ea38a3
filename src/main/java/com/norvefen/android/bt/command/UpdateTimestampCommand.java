/*
 * Sends a single 7-byte packet: 0xA1, then year - 2000, month, day, hour, minute and second, read
 * from the local clock when the object is built. The reply goes into a 5-byte buffer. The first
 * byte of 0x66 posts 2005 with the bytes so far; otherwise finish posts 2006 if the command did
 * not already end.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.protocol.ium.IumParser;

import java.util.Arrays;
import java.util.Calendar;

/*
 * a1 + year +month +day+ hour + minute +  sec
 */
public class UpdateTimestampCommand extends BaseCommand {
	protected  int index;
	protected  byte[] buffer;

	protected byte[] timestampCommand;
	public UpdateTimestampCommand() {
		super();
		this.index = 0 ;
		this.buffer = null;
		timestampCommand = null;

		CommandData data = new CommandData();
		// The time is read once here, so sending the command later carries the time at
		// construction.
		timestampCommand = new byte[7];
		timestampCommand[0] =(byte) 0xa1;
		Calendar now = Calendar.getInstance();
		timestampCommand[1] =(byte) (now.get(Calendar.YEAR)-2000);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		timestampCommand[2] =(byte) (now.get(Calendar.MONTH)+1);
		timestampCommand[3] =(byte) (now.get(Calendar.DAY_OF_MONTH));
		timestampCommand[4] =(byte) (now.get(Calendar.HOUR_OF_DAY));
		timestampCommand[5] =(byte) (now.get(Calendar.MINUTE));
		timestampCommand[6] =(byte) (now.get(Calendar.SECOND));
		Log.i("Acme-BaseLib-BlueTooth", "CommandUpdateDeviceTimestamp cmd = " +IumParser.bytesToString(timestampCommand, timestampCommand.length));
		data.setData(timestampCommand);

		addPacket(data);
		// Count 3000; BaseCommand stores it for the caller.
		setCount(3000);
		resetBuffer();
	}

	private void resetBuffer()
	{
		index = 0;
		// Only 5 bytes are kept. A 0x66 arriving after the 5th byte is counted but never ends the
		// command.
		buffer = new byte[5];
	}

	public void setHandler(Handler h) {
		handler = h;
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

			// Ends on 0x66 at any of the first five positions, including the first byte.
			if (!finished 
					&& (byte) data == (byte) 0x66
					) {
				if (null != handler) {
					Message msg = handler
							.obtainMessage(
									2005,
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

	@Override
	public boolean isComplete() {
		return finished;
	}
	@Override
	public void setBTInfo(BTInfo info) {
		this.btInfo =info;

	}
	@Override
	public void finish() {
		if (!finished )
		{

			if (null != handler) {
				Message msg = handler
						.obtainMessage(
								2006,
								1, -1);
				Bundle datas = new Bundle();
				datas.putParcelable("BTInfo", btInfo);
				msg.setData(datas);
				handler.sendMessage(msg);
			}
			finished = true;
		}

	}



}
