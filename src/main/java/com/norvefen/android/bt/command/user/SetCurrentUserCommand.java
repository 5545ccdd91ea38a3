package com.norvefen.android.bt.command.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BaseCommand;
import com.norvefen.android.bt.command.CommandData;

/*
 * Switches the monitor's current user (index 0..2).
 * Request: "BT:9" (wakes the monitor, as for the records command; 1400 ms before the next packet),
 *          then "BT:U" and the user index as one ASCII digit: "BT:U0", "BT:U1" or "BT:U2".
 * Ack:     0x66, then the index of the user now selected (one byte, 0..2); bytes before 0x66 are
 *          skipped.
 * The requested index in the ack reports 2011, any other index 2012; no ack within 3 s reports 2012.
 * Both carry arg1 = the requested index and Bundle "BTInfo".
 */
public class SetCurrentUserCommand extends BaseCommand {

	private final int userIndex;
	private boolean ackStarted = false;

	public SetCurrentUserCommand(int userIndex) {
		this.userIndex = userIndex;
		CommandData data = new CommandData();
		data.setData(("BT:9").getBytes());
		data.setType(1400);
		addPacket(data);
		data = new CommandData();
		data.setData(("BT:U" + userIndex).getBytes());
		addPacket(data);
		setCount(3000);
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public void onData(int data, Object source) {
		// only data without a source or from the fff4 characteristic is handled
		if (null != source) {
			if (!source.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
				return;
			}
		}
		if (finished) {
			return;
		}
		if (!ackStarted) {
			ackStarted = (byte) data == (byte) 0x66;
			return;
		}
		report(data == userIndex ? 2011 : 2012);
	}

	private void report(int what) {
		if (null != handler) {
			Message msg = handler.obtainMessage(what, userIndex, -1);
			Bundle datas = new Bundle();
			datas.putParcelable("BTInfo", btInfo);
			msg.setData(datas);
			handler.sendMessage(msg);
		}
		finished = true;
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
			report(2012);
		}
	}
}
