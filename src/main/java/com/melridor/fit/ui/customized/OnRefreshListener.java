/*
 * Callback that RefreshableView receives through setOnRefreshListener, together with a load
 * listener and an id.
 */
package com.melridor.fit.ui.customized;

public interface OnRefreshListener {
	public void onRefresh();
}
