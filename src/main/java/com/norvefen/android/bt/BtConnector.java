package com.norvefen.android.bt;

import android.util.Log;

import com.norvefen.android.bt.command.BaseCommand;

/**
 * The session's watchdog thread, started by CommandThread once the connect chain is done. It takes
 * the queued commands one at a time: makes each the current command, has SessionHandler write its
 * packets (each packet's type is the delay before the next one, as in CommandThread), arms a
 * TimeoutTask for getCount() ms and waits until the command has finished. enqueue() wakes it with
 * interrupt() when the queue was empty.
 */
class BtConnector extends Thread {

	final BluetoothSession session;

	BtConnector(BluetoothSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		while (session.running && !session.stopped) {
			BaseCommand command = session.writeQueue.poll();
			if (command == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// woken by enqueue()
				}
				continue;
			}
			session.transport = command;
			int delay = 0;
			for (int i = 0; i < command.getPackets().size() && i < 4; i++) {
				session.handler.sendMessageDelayed(session.handler.obtainMessage(8, i + 1, -1), delay);
				delay += command.getPackets().get(i).getType();
			}
			TimeoutTask timeout = new TimeoutTask(this);
			if (command.getCount() > 0) {
				session.handler.postDelayed(timeout, command.getCount());
			}
			while (!command.isFinished() && session.running && !session.stopped) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// a new command was queued; this one still runs to its end
				}
			}
			session.handler.removeCallbacks(timeout);
			Log.d("Acme-BaseLib-BlueTooth", "command done: " + command);
		}
	}
}
