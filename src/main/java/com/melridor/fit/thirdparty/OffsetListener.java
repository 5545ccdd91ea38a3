package com.melridor.fit.thirdparty;

/**
 * Listener for scroll offset changes.
 */
public interface OffsetListener
{
	public void onOffsetChanged(int offset, int difference);
}
