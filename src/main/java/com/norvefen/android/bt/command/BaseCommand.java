/*
 * Abstract base for a Bluetooth command. It holds the outgoing packets in order, a copy of that
 * list, finished and active flags, a count, a start time, and the Handler and transport that
 * subclasses use. Each subclass takes received bytes one at a time through onData. It decides from
 * their content when the reply is done, and posts the result or failure to the handler.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BluetoothSession;
import com.norvefen.android.bt.transport.BtTransportListener;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseCommand {


	public void setTransport(BtTransportListener c) {
		connection = c;
	}

	/**
	 * Outgoing packets in send order. Subclasses rewrite or replace index 1, so they need at least
	 * two packets.
	 */
	protected ArrayList<CommandData> packets = new ArrayList<CommandData>();
	/**
	 * Replaced by a new shallow clone on every addPacket.
	 */
	protected ArrayList<CommandData> snapshot = new ArrayList<CommandData>();
	protected BTInfo btInfo = null;
	/**
	 * set once the command has produced its result or has failed.
	 */
	protected boolean finished = false;
	protected boolean active = false;
	/**
	 * Set by subclasses (9 * 1000, 3000) and read back through getCount; this class does not use
	 * it.
	 */
	private int count = 0;

	protected BtTransportListener connection = null;
	protected Handler handler = null;
	protected BluetoothSession listener = null;
	/**
	 * Taken when the object is built; resetStartTime moves it to the current time.
	 */
	protected long startTime = Calendar.getInstance().getTimeInMillis();

	public void resetStartTime() {
		startTime = Calendar.getInstance().getTimeInMillis();
	}

	public void setActive(boolean b) {
		active = b;
	}

	public boolean isActive() {
		return active;
	}

	public void setListener(BluetoothSession l) {
		listener = l;
	}

	public void notifyInfo() {
		if (null != handler) {
			// Posts what 1010, arg1 1, arg2 -1, with btInfo under "BTInfo". Nothing is sent while
			// handler is null.
			Message msg = handler.obtainMessage(1010, 1,
					-1);
			Bundle data = new Bundle();
			data.putParcelable("BTInfo", btInfo);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public void setFinished(boolean f) {
		finished = f;
	}

	public boolean isFinished() {
		return finished;
	}

	public abstract boolean isComplete();

	public abstract void setBTInfo(BTInfo info);

	public abstract void finish();

	public BaseCommand() {
		super();
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;

	}

	public void addPacket(CommandData data) {
		packets.add(data);
		snapshot = null;
		// ArrayList.clone copies only the list, so later adds and removes on packets do not show
		// in this snapshot. The CommandData objects are shared, though, so a later setData on a
		// packet is visible through it.
		snapshot = (ArrayList<CommandData>) packets.clone();
	}

	public ArrayList<CommandData> getSnapshot() {
		return snapshot;
	}

	public ArrayList<CommandData> getPackets() {
		return packets;
	}

	public abstract void onData(int data, Object source);

}
