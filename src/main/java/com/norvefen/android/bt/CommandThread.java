package com.norvefen.android.bt;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * Feeds queued commands to the link one at a time, and stops when the queue is drained or the link
 * leaves the allowed state.
 */
class CommandThread extends Thread
{

	boolean bDone = false;
	final BluetoothSession owner;
	CommandThread( BluetoothSession tOwner )
	{
		owner = tOwner;
	}
	public void run()
	{
		
		while(bDone == false)
		{
			// Keeps going only while there is a link and its state is 3. Any other state ends the
			// loop.
			if( (owner.link != null && owner.link.getState() == 3) 
					&& (owner.link == null || owner.link.getState() != 2)
					)
			{
				Log.i("H&L-BaseLib-BlueTooth", "aChainReactionCommands="+owner.pendingQueue+",aCommands = "+owner.transport);
				// Takes the next command only when there is none current or the current one has
				// finished. Without a pending queue (setSecure(false)) there is nothing to take.
				if( owner.pendingQueue != null && ( (owner.pendingQueue.size() > 0 && owner.transport != null && owner.transport.isFinished()) || owner.transport == null ) )
				{
					// store the new aCommands
					owner.transport = owner.pendingQueue.poll();
					
					owner.transport.setBTInfo(owner.deviceInfo);
					owner.retryCount = owner.transport.getPackets().size();

					// Posts one message per packet, up to four, with arg1 as the step number. Step
					// 1 goes at once.
					if( owner.retryCount >= 1 )
					{
						int iType = owner.transport.getPackets().get(0).getType();
						try{
							owner.handler.sendMessage(owner.handler.obtainMessage( 
									8, 1, -1 ) );
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// Each packet's type is used as the delay before the next step, so the delays
					// add up: types 100, 200 and 300 send steps 2, 3 and 4 at 100, 300 and 600 ms.
					if( owner.retryCount >= 2 )
					{
						
						try{
							int iType = owner.transport.getPackets().get(0).getType();
							owner.handler.sendMessageDelayed(owner.handler.obtainMessage( 
									8, 2, -1 ),iType);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					if( owner.retryCount >= 3 )
					{

						try{
							int iType = owner.transport.getPackets().get(0).getType();
							owner.handler.sendMessageDelayed(owner.handler.obtainMessage( 
									8, 3, -1 ), iType+owner.transport.getPackets().get(1).getType());
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					if( owner.retryCount >= 4 )
					{

						try{
							int iType = owner.transport.getPackets().get(0).getType() + owner.transport.getPackets().get(1).getType();
							owner.handler.sendMessageDelayed(owner.handler.obtainMessage( 
									8, 4, -1 ), iType+owner.transport.getPackets().get(2).getType());
						}catch (Exception e){
							e.printStackTrace();
						}

					}
					// getCount is the command timeout in ms. arg1 5 marks the timeout message.
					if( owner.transport.getCount() > 0 )
					{
						Log.i("H&L-BaseLib-BlueTooth", "set command timeout = "+owner.transport.getCount());
						owner.handler.sendMessageDelayed(owner.handler.obtainMessage(
								8, 5, -1 ),  owner.transport.getCount());
					}
				}

				// Starts readThread when nothing is queued and the current command is done. bDone
				// ends the loop, so this happens once per run.
				if(( owner.pendingQueue == null || owner.pendingQueue.size() == 0 )  &&  
						( owner.transport == null || ( owner.transport != null && owner.transport.isFinished() ) ) )
				{
					// if all Commands have been executed, then start watchdog for reading the following command
					owner.running = true;
					bDone = true;
					// notify the main thread that this connection process has finished.
					Message tMsg = owner.uiHandler.obtainMessage(12, 1, -1 );
					Bundle b = new Bundle();
					b.putParcelable("BTInfo",  owner.deviceInfo);
					tMsg.setData(b);
					owner.uiHandler.sendMessageDelayed( tMsg, 200 );
					Log.d("H&L-BaseLib-BlueTooth", "watchdog thread start()");
					owner.readThread.start();

					break;
				}
				
			}
			else
			{
				// the link is no longer in the connected state, stop processing
				bDone = true;
				break;
			}
		}
	}
}
