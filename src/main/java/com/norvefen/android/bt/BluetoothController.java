/*
 * Controls the local Bluetooth adapter through one shared instance, and setContext and setHandler
 * must be called before start. start fetches the default adapter and copies the bonded devices
 * into BTInfo entries. It registers one receiver for four adapter and device broadcasts, then
 * either asks the adapter to turn on or starts discovery. Progress is reported to the handler as
 * numbered messages. stop cancels discovery, clears the discovery lists, reports and unregisters
 * the receiver, and setFilters supplies the name fragments that matchesFilter tests.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

import com.norvefen.android.bt.controller.BtControllerApi;

public class BluetoothController implements  BtControllerApi {

	/**
	 * Static, so it is fetched once in initAdapter and kept across stop and later starts.
	 */
	protected static BluetoothAdapter adapter = null;
	protected Context context = null;
	Handler handler;

	protected boolean started = false;

	protected Set<BluetoothDevice> bondedDevices = null;
	protected ArrayList<BTInfo> bondedList = null;
	protected ArrayList<BTInfo> discoveredList = new ArrayList<BTInfo>();
	ArrayList<BTInfo> pendingList = new ArrayList<BTInfo>();
	protected BTInfo currentInfo = null;

	protected boolean discoveryStarted = false;
	
	protected boolean ready = false;
	
	public static BluetoothController instance = null;

	protected boolean discoveryDone = false;

	boolean discovering = false;

	int requestCode = 1001;

	/**
	 * Private, so getInstance is the only way to obtain a controller.
	 */
	private BluetoothController() {
	}

	private int state = 2;
	boolean stopping = false;
	boolean pending = false;

	public int getState() {
		return state;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BluetoothController getInstance() {
		if (instance == null) {
			instance = new BluetoothController();
		}
		return instance;
	}

	@Override
    public void setContext(Context context) {
		this.context = context;
	}

	@Override
    public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Returns false after posting message 1005 when no adapter exists; otherwise it rebuilds
	 * bondedList and registers the receiver, using handler and context, which start has already
	 * checked.
	 */
	private boolean initAdapter() {
		// Get the local Bluetooth adapter
		if (adapter == null) {
			try {
				adapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// If the adapter is null, then Bluetooth is not supported
		if (adapter == null) {
			handler.obtainMessage(1005).sendToTarget();
			return false;
		} else {
			bondedDevices = adapter.getBondedDevices();
			bondedList = new ArrayList<BTInfo>();
			// Each bonded device becomes a new BTInfo carrying its name and address, and
			// currentInfo is left pointing at the last one added.
			if (bondedDevices.size() > 0) {
				for (BluetoothDevice device : bondedDevices) {
					currentInfo = new BTInfo();
					currentInfo.setName(device.getName());
					currentInfo.setAddress(device.getAddress());
					bondedList.add(currentInfo);
				}
			}
			/** Register Broadcast Receiver to receive bluetooth state change */
			try {
				Log.d("Acme-BaseLib-BlueTooth", "for safety reason , unregisterReceiver before registerReceiver!");
				// Removing the receiver first keeps a repeated start from registering it twice;
				// the exception Android throws when it was not registered is swallowed.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {

			}
			// The same receiver object is registered four times, once per action, so it gets all
			// four broadcasts.
			IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			try {
				context.registerReceiver(receiver, stateFilter);
			} catch (Exception e) {
				
			}
			/** Register Broadcast Receiver to receive found devices action */
			IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			try {
				context.registerReceiver(receiver, foundFilter);
			} catch (Exception e) {

			}
			/** Register Broadcast Receiver to receive discovery finished action */
			IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			try {
				context.registerReceiver(receiver, discoveryFilter);
			} catch (Exception e) {

			}
			/** Register Broadcast Receiver to receive ACL disconnect event */
			IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			try {
				context.registerReceiver(receiver, disconnectFilter);
			} catch (Exception e) {

			}
			return true;
		}

	}

	/** BlueTooth Receiver */
	BroadcastReceiver receiver = new BluetoothReceiver(this);

	@Override
    public boolean isStarted() {
		return started;
	}

	@Override
    public void stop() {
		// Does nothing unless start has run, so repeated calls are harmless.
		if (started) {
			Log.d("Acme-BaseLib-BlueTooth", "stopBTCommunication()");
			if (adapter != null && adapter.isEnabled()) {
				if (adapter.isDiscovering()) {
					adapter.cancelDiscovery();
				}
			}
			reset();
			if (handler != null) {
				handler.obtainMessage(10002).sendToTarget();
			}
			started = false;
			stopping = false;
			try {
				// One unregister call removes the receiver from all four filters registered in
				// initAdapter.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    public void start() throws Exception {
		// A second start while started is ignored.
		if (!started) {
			if (context == null || handler == null) {
				throw new Exception("context or handler cannot be null");
			}
			Log.d("Acme-BaseLib-BlueTooth", "startBTCommunication()");
			// Set before initAdapter so that the stop call on failure passes its started check and
			// runs the cleanup.
			started = true;

			if (!initAdapter()) {
				stop();
				return;
			}
			
			// If BT is not on, request that it be enabled.
			if (!adapter.isEnabled()) {
				// When the adapter is off, no discovery starts here; only the enable request is
				// made after message 1006.
				handler.obtainMessage(1006).sendToTarget();
				adapter.enable();
				// Otherwise, start discovery
			} else {
				// Discovery is started before message 10001 is posted.
				doDiscovery2();
				handler.obtainMessage(10001).sendToTarget();
			}
		}
	}

	/**
	 * Clears only the discovery lists; bondedList keeps its entries until the next initAdapter.
	 */
	protected void reset() {
		started = false;
		if (discoveredList != null) {
			discoveredList.clear();
		}
		if(pendingList != null){
			pendingList.clear();
		}
	}

	@Override
	public void cancelDiscovery2() {
		// stopping is set only when a scan was really running; started is forced true either way.
		if (adapter != null && adapter.isDiscovering()) {
			stopping = true;
			adapter.cancelDiscovery();
		}
		Log.d("Acme-BaseLib-BlueTooth", "cancelDiscovery()");
		started = true;
		discovering = false;
	}

	@Override
	public void doDiscovery2() {
		discoveryDone = false;
		// If we're already discovering, stop it

		if (adapter != null && adapter.isDiscovering()) {
			// A running scan is cancelled, then this thread sleeps 100 ms before a new scan is
			// requested.
			cancelDiscovery2();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		Log.d("Acme-BaseLib-BlueTooth", "doDiscovery()");
		started = true;
		// Only pendingList is cleared per scan; discoveredList keeps its entries until reset.
		pendingList.clear();
		// Request discover from BluetoothAdapter
		try {
			// If adapter is null the NullPointerException is caught here and discovering stays
			// false.
			adapter.startDiscovery();
			discovering = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Vector<String> filters = null;
	@Override
    public void setFilters(Vector<String> filters) {
		this.filters = filters;
	}

	/**
	 * Matches on a substring: with filters "HC-" and "BT", the name "HC-05" returns true at the
	 * first filter; a null name, null filters or an empty list return false.
	 */
	boolean matchesFilter(String name) {
		if (name == null || filters == null) {
			return false;
		}
		for (String filter : filters) {
			if (name.indexOf(filter) != -1) {
				return true;
			}
		}
		return false;
	}
	
}
