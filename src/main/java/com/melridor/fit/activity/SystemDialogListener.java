/*
 * Callbacks for home key, recent apps and lock events taken from system-dialog broadcasts.
 */
package com.melridor.fit.activity;

public interface SystemDialogListener {
	public void onHomeKey();
	public void onRecentApps();
	public void onLock();
}
