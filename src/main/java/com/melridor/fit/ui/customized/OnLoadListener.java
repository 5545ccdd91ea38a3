/*
 * Callback that RefreshableView.scrollHeader invokes at the start of every call.
 */
package com.melridor.fit.ui.customized;

public interface OnLoadListener {
	public void onLoad();
}
