/*
 * Called by RefreshableView on each pull move before the header is fully shown.
 */
package com.melridor.fit.thirdparty;

public interface PullListener {
	void onPullThreshold();
}
