/*
 * A main-looper Handler that turns command result codes into abstract callbacks. Subclasses
 * implement the callbacks and get every unmatched code through handleCommandMessage. handleMessage
 * reads BTInfo first, then dispatches on msg.what. For 2001 it parses the raw reply itself through
 * GetDeviceRecordsCommand before calling onRecordsReceived.
 */
package com.norvefen.android.bt.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.GetDeviceRecordsCommand;
import com.norvefen.core.model.BtCommand;
import com.norvefen.core.model.RecordSet;
import com.norvefen.protocol.ProtocolException;

/**
 * The commands' handler. Decodes 2005/2006 (UpdateTimestampCommand done / timed out), 2001 (the
 * records reply of GetDeviceRecordsCommand, parsed here), 6 (records timeout), 7 (data format error,
 * "Data" = message) and 2011/2012 (SetCurrentUserCommand done / failed, arg1 = user index). Any
 * other message goes to handleCommandMessage. Every message carries Bundle "BTInfo".
 */
public abstract class CommandListener extends Handler {

	public CommandListener() {
		// Binding to the main looper makes every callback run on the UI thread, whichever thread
		// posted the message.
		super(Looper.getMainLooper());
	}

	public abstract void onDataFormatError(String error);

	public abstract void onTimestampUpdated(BTInfo btInfo);

	public abstract void onTimestampUpdateFailed(BTInfo btInfo);

	public abstract void onCurrentUserSet(BTInfo btInfo, int userID);

	public abstract void onCurrentUserSetFailed(BTInfo btInfo, int userID);

	public abstract void onRecordsReceived(BTInfo btInfo, BtCommand btCommand, RecordSet records);

	public abstract void onGetRecordsTimeout(BTInfo btInfo);

	public abstract void onRecordsDeleted(BTInfo btInfo, int userID);

	public abstract void onDeleteRecordsTimeout(BTInfo btInfo, int userID);

	public abstract void handleCommandMessage(Message msg);

	@Override
	public void handleMessage(Message msg) {
		// Message.getData supplies an empty Bundle when none was set, so a message without
		// "BTInfo" passes null rather than failing.
		BTInfo info = msg.getData().getParcelable("BTInfo");
		switch (msg.what) {
		case 2005:
			onTimestampUpdated(info);
			break;
		case 2006:
			onTimestampUpdateFailed(info);
			break;
		case 2001:
			byte[] data = msg.getData().getByteArray("Data");
			try {
				// Both parse steps read the same bytes; a ProtocolException from either calls
				// onDataFormatError instead of onRecordsReceived.
				Object status = GetDeviceRecordsCommand.parseValue(data);
				RecordSet records = (RecordSet) GetDeviceRecordsCommand.parseResponse(status, data);
				onRecordsReceived(info, new BtCommand(msg.what, data), records);
			} catch (ProtocolException e) {
				onDataFormatError(e.getMessage());
			}
			break;
		case 6:
			onGetRecordsTimeout(info);
			break;
		case 7:
			onDataFormatError(new String(msg.getData().getByteArray("Data")));
			break;
		case 2011:
			onCurrentUserSet(info, msg.arg1);
			break;
		case 2012:
			onCurrentUserSetFailed(info, msg.arg1);
			break;
		default:
			handleCommandMessage(msg);
			break;
		}
	}
}
