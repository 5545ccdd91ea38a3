/*
 * Runs 2000 ms after a scan starts if no device matched. It stops the scan and broadcasts
 * Action_Scan_Timeout with code -1.
 */
package com.melridor.fit;

class ScanTimeoutTask implements Runnable {
	@Override
	public void run() {
		ScaleBleManager.stopScan();

		SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Scan_Timeout", null);
	}
}
