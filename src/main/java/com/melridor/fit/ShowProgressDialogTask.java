/*
 * Shows the helper's progress dialog on the UI thread. A Dialog is created and styled only when
 * none exists; the progress layout and cancelable flag are applied each time.
 */
package com.melridor.fit;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

class ShowProgressDialogTask implements Runnable
{
	final ProgressDialogHelper helper;
	
	private final boolean cancelable;
	
	ShowProgressDialogTask(ProgressDialogHelper helpers, boolean cancelable)
	{
		this.helper = helpers;
		this.cancelable = cancelable;
	}
	
	public void run()
	{
		if(this.helper.dialog == null) {
			this.helper.dialog = new Dialog(this.helper.context);
			// requestWindowFeature must come before setContentView, or the platform throws, so
			// only a new dialog gets it.
			this.helper.dialog.requestWindowFeature(1);
			ColorDrawable background = new ColorDrawable(0);
			this.helper.dialog.getWindow().setBackgroundDrawable(background);
		}
		
		int i = R.layout.item_health_progress_bar;
		
		// Content and the cancelable flag are set on every run, so a reused dialog picks up the
		// new cancelable value.
		this.helper.dialog.setContentView(i);
		this.helper.dialog.setCancelable(this.cancelable);
		this.helper.dialog.show();
	}
}
