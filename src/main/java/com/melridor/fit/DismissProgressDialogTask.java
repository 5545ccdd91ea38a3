/*
 * Dismisses the helper's dialog on the UI thread if it is showing, and ignores an
 * IllegalArgumentException from dismiss.
 */
package com.melridor.fit;

class DismissProgressDialogTask implements Runnable
{
	final ProgressDialogHelper       helper;
	
	DismissProgressDialogTask(ProgressDialogHelper helpers)
	{
		this.helper = helpers;
	}

	public void run()
	{
		try
		{
			if ((this.helper.dialog != null) && (this.helper.dialog.isShowing())) {
				this.helper.dialog.dismiss();
			}
			
			return;
		}
		catch (IllegalArgumentException illegalArgumentException)
		{
		}
		finally
		{
			// Cleared in finally, even after a swallowed exception, so that ShowProgressDialogTask
			// builds a new Dialog next time.
			this.helper.dialog = null;
		}
	}

}
