/*
 * Links ScaleBleManager to Scale_Service. Once bound, it stores the service and, if the service
 * initializes, connects to the address the scan found. If the service goes away unexpectedly, it
 * drops the reference.
 */
package com.melridor.fit;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melridor.fit.api.ble.ScaleBinder;

class ScaleServiceConnection implements ServiceConnection {
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		ScaleBleManager.scaleService = ((ScaleBinder)service).getService();
		if(ScaleBleManager.scaleService.initialize()) {
			ScaleBleManager.scaleService.connect(ScaleBleManager.deviceAddress);
		}
	}

	public void onServiceDisconnected(ComponentName componentName){
		ScaleBleManager.scaleService = null;
	}
}
