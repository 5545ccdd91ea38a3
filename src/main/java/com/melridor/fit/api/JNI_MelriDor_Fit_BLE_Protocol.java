/*
 * Declares static methods implemented in a native JNI library, each returning a byte array. The
 * Java side does no encoding of its own.
 */
package com.melridor.fit.api;

public class JNI_MelriDor_Fit_BLE_Protocol {
	/**
	 * Load the native protocol library.
	 */
	static {
		// This runs once, when the class is first initialized; if the library cannot be loaded,
		// the class fails to initialize and none of the methods below can be called.
		System.loadLibrary("MelriDorFitBLEProtocol-jni");
	}

	public native static byte[] getBreakBLECommand();

	public native static byte[] increaseCurrentBLECmdID();

	public native static byte[] getLoopbackBLECommand(byte[] data);

	public native static byte[] setUTCTimeBLECommand(long time);

	public native static byte[] clearUserRecordBLECommand(int userIndex);

	public native static byte[] setSettingBLECommand(int command1, int command2, int command3, int command4, int data1, byte[] data2);

	public native static byte[] getSettingBLECommand(int type);

	public native static byte[] getDeviceModelBLECommand();

	public native static byte[] getUserRecordBLECommand(int userIndex, int page);

}
