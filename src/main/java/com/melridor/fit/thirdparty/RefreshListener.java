/*
 * Called by RefreshTask on its background thread once the header reaches margin 0 and state is
 * refreshing.
 */
package com.melridor.fit.thirdparty;

public interface RefreshListener {
	void onRefresh();
}
