/*
 * Runs the database migration, then passes the stored flag to the activity. Both steps run on the
 * calling thread, so onDataMigrated runs only after migrateData returns.
 */
package com.melridor.fit.activity;

import com.melridor.fit.model.DatabaseUpgradeAgent;

class LoginAccountRunnable implements Runnable {
	
	final LoginAccountClickListener listener;
	private final boolean flag;

	LoginAccountRunnable(LoginAccountClickListener listener, boolean flag) {
		this.listener = listener;
		this.flag = flag;
	}
	
	public void run() {
		DatabaseUpgradeAgent agent = new DatabaseUpgradeAgent(listener.activity);
		agent.migrateData();
		listener.activity.onDataMigrated(flag);
	}
}
