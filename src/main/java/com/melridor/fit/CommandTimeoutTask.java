/*
 * Runs when a resent scale command gets no reply in time and broadcasts an Action_Timeout result
 * with code -1 and no data.
 */
package com.melridor.fit;

class CommandTimeoutTask implements Runnable {

	@Override
	public void run() {
		
		SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Timeout", null);
	}

}
