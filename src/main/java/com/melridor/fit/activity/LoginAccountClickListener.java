/*
 * On click, starts a new thread that runs data migration with the flag fixed at construction, so
 * the dialog callback itself does not block.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class LoginAccountClickListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	private final boolean flag;
	
	LoginAccountClickListener(LoginActivity activity, boolean flag) {
		this.activity = activity;
		this.flag = flag;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		new Thread(new LoginAccountRunnable(this, flag)).start();
	}
}
