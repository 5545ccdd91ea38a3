package com.norvefen.android.bt.listener;

import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.core.model.BtCommand;
import com.norvefen.core.model.RecordSet;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a CommandListener that writes down each callback it gets. */
public class RecordingCommandListener extends CommandListener {

    public final List<String> calls = new ArrayList<>();
    public RecordSet records;

    @Override public void onDataFormatError(String error) { calls.add("formatError"); }
    @Override public void onTimestampUpdated(BTInfo btInfo) { calls.add("timestampUpdated"); }
    @Override public void onTimestampUpdateFailed(BTInfo btInfo) { calls.add("timestampFailed"); }
    @Override public void onCurrentUserSet(BTInfo btInfo, int userID) { calls.add("userSet " + userID); }
    @Override public void onCurrentUserSetFailed(BTInfo btInfo, int userID) { calls.add("userSetFailed " + userID); }
    @Override public void onRecordsReceived(BTInfo btInfo, BtCommand btCommand, RecordSet records) {
        calls.add("records " + btInfo.getAddress());
        this.records = records;
    }
    @Override public void onGetRecordsTimeout(BTInfo btInfo) { calls.add("recordsTimeout"); }
    @Override public void onRecordsDeleted(BTInfo btInfo, int userID) { calls.add("deleted"); }
    @Override public void onDeleteRecordsTimeout(BTInfo btInfo, int userID) { calls.add("deleteTimeout"); }
    @Override public void handleCommandMessage(Message msg) { calls.add("message " + msg.what); }
}
