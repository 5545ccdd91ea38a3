/*
 * Runnable that posts the session handler the same 8/5 message CommandThread schedules as its
 * command timeout, without any delay.
 */
package com.norvefen.android.bt;

class TimeoutTask implements Runnable
{
	final BtConnector owner;
	TimeoutTask( BtConnector tOwner )
	{
		owner = tOwner;
	}
	@Override
	public void run()
	{
		owner.session.handler.sendMessage( owner.session.handler.obtainMessage(8, 5, -1 ) );
	}
	
}
