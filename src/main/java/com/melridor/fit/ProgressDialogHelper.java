/*
 * Manages one progress Dialog for an Activity by posting show and dismiss tasks to its UI thread.
 * Those tasks create the shared dialog field and reset it to null; the context must be an
 * Activity.
 */
package com.melridor.fit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class ProgressDialogHelper
{
	Context context = null;
	public Dialog dialog = null;
	
	public ProgressDialogHelper(Context context)
	{
		this.context = context;
	}
	
	public boolean isShowing()
	{
		if(dialog != null) {
			return dialog.isShowing();
		}
		else {
			return false;
		}
	}
	
	public void show(boolean cancelable)
	{
		// Posted before the show task, so any current dialog is dismissed and cleared before a new
		// one is built.
		dismiss();
		if(!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new ShowProgressDialogTask(this, cancelable));
		}
	}
	
	public void dismiss() {
		((Activity) context).runOnUiThread(new DismissProgressDialogTask(this));
	}
}
