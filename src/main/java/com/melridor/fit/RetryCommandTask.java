/*
 * Runs when a sent scale command gets no reply in time, and resends the head of the queue through
 * handleTimeout(true).
 */
package com.melridor.fit;

class RetryCommandTask implements Runnable
{
	public void run()
	{
		ScaleBleManager.handleTimeout(true);
	}
}
