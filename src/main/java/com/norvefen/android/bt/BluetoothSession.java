/*
 * Runs one connection to a BTInfo device over a link chosen in the constructor. The link is the
 * device's own if it has one, a GATT transport for type 2, or a socket transport otherwise, and it
 * is wired to SessionHandler and started at once. start installs the device listener, queues a
 * timestamp command in secure mode, builds the worker threads and asks the link to connect.
 * enqueue binds commands to the link, session and device before queueing them, and stop tears
 * everything down.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;

import com.norvefen.android.bt.transport.BtTransportListener;
import com.norvefen.android.bt.command.BaseCommand;
import com.norvefen.android.bt.command.UpdateTimestampCommand;
import com.norvefen.android.bt.gatt.BleTransport;

public class BluetoothSession {

	boolean running = false;
	/**
	 * Holds the latest enqueued command, updated only on sessions without a pendingQueue.
	 */
	BaseCommand transport = null;
	int retryCount = 0;
	boolean connected = false;
	boolean stopped = false;
	boolean autoReconnect = true;

	BTInfo deviceInfo = null;

	private BluetoothAdapter adapter = null;

	BtTransportListener link = null;
	LinkedList<BaseCommand> writeQueue = null;

	Handler uiHandler = null;
	LinkedList<BaseCommand> pendingQueue = null;


	Thread connectThread = null;
	Thread readThread = null;

	private boolean secure = false;
	private Context context = null;

	private BluetoothSession() {
	}

	/**
	 * Built at field initialization so the constructor can hand it to the link.
	 */
	protected Handler handler = new SessionHandler(this);

	public BluetoothSession(BTInfo device, Context context) {
		this.deviceInfo = device;
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.context = context;
		
		if(device.getLink() == null){
			// Type 2 gets the GATT transport with three UUID strings; every other type gets the
			// socket transport.
			if(device.getType() == 2){
				link = new BleTransport(adapter,this.context,"0000fff0-0000-1000-8000-00805f9b34fb",
						"0000fff4-0000-1000-8000-00805f9b34fb", "0000fff5-0000-1000-8000-00805f9b34fb");
			}else{
				link = new SocketTransport("00001101-0000-1000-8000-00805F9B34FB","00001101-0000-1000-8000-00805F9B34FB");
			}
		}else{
			link = device.getLink();
		}
		link.setHandler(handler);
		link.start();
		writeQueue = new LinkedList<BaseCommand>();
	}

	public void setHandler(Handler handler) {
		this.uiHandler = handler;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isSecure() {
		return secure;
	}

	public void start() {
		link.setListener(deviceInfo.getListener());
		if (isSecure()) {
			// Created only in secure mode, so a null pendingQueue marks a non-secure session in
			// enqueue.
			pendingQueue = new LinkedList<BaseCommand>();
			pendingQueue.add(new UpdateTimestampCommand());
		}
		// Both threads are created here but not started; SessionHandler starts connectThread once
		// the link reports it is connected.
		connectThread = new CommandThread(this);
		readThread = new BtConnector(this);
		link.connect(deviceInfo.getAddress());
	}

	public void stop() {
		Log.i("Acme-BaseLib-BlueTooth", "stop connection!");
		stopped = true;
		running = false;
		// Queued handler messages are dropped before the link is stopped, so none run against a
		// torn-down session.
		handler.removeCallbacksAndMessages(null);
		if (link != null) {
			link.stop();
			link = null;
		}
		if (writeQueue != null && writeQueue.size() > 0) {
			writeQueue.clear();
		}
		connectThread = null;
		readThread = null;
		adapter = null;
	}

	public boolean isRunning(){
		return running;
	}
	
	public void enqueue(BaseCommand command) {
		// Uses the link current at call time, which is null after stop.
		command.setTransport(link);
		command.setListener(this);
		command.setBTInfo(deviceInfo);
		writeQueue.offer(command);
		if (autoReconnect && pendingQueue == null) {
			transport = command;
			transport.setBTInfo(deviceInfo);
		}
		try{
			// readThread is set only in start, so calling enqueue earlier hits the catch below.
			readThread.interrupt();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
